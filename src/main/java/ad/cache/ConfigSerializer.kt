/*
 * Converts CoreConfig2 to and from any kotlinx.serialization format as one structure of 40
 * optional elements. The descriptor fixes each element's name and index. childSerializers lists
 * the element types in that same index order, and deserialize reads elements by those indices into
 * locals before it builds one CoreConfig2. While reading, it also fills two bitmasks that record
 * which indices were present, and both masks go to the constructor along with the values. Writing
 * is handed to CoreConfig2.write$Self between beginStructure and endStructure, and the object
 * keeps no mutable state between calls.
 */
package ad.cache

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import tech.jalvalor.core_sdk.core.CoreConfig2

object ConfigSerializer : GeneratedSerializer<CoreConfig2> {

    /**
     * Element n of this descriptor is index n in childSerializers and in deserialize. Inserting,
     * removing or reordering an addElement call therefore shifts every later index and every mask
     * bit. Each element is added with isOptional true, so formats accept input that leaves any of
     * them out. The capacity 40 equals the number of addElement calls that follow.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.g3", this, 40).apply {
        addElement("a", true)
        addElement("b", true)
        addElement("c", true)
        addElement("d", true)
        addElement("e", true)
        addElement("f", true)
        addElement("g", true)
        addElement("h", true)
        addElement("i", true)
        addElement("j", true)
        addElement("k", true)
        addElement("l", true)
        addElement("m", true)
        addElement("n", true)
        addElement("o", true)
        addElement("p", true)
        addElement("q", true)
        addElement("r", true)
        addElement("s", true)
        addElement("t", true)
        addElement("u", true)
        // The names are the keys that name-based formats such as JSON match against. Index 21 has
        // the name w, and its local in deserialize is also w.
        addElement("w", true)
        addElement("x", true)
        addElement("y", true)
        addElement("z", true)
        addElement("aa", true)
        addElement("ab", true)
        addElement("ac", true)
        addElement("ad", true)
        addElement("ae", true)
        addElement("af", true)
        addElement("ag", true)
        addElement("ah", true)
        addElement("ai", true)
        addElement("aj", true)
        addElement("ak", true)
        addElement("al", true)
        addElement("am", true)
        addElement("an", true)
        addElement("ao", true)
    }

    /**
     * Returns one serializer per element, in descriptor order. Entry 1 handles a list of
     * SdkSettings, and entries 3, 27, 34, 35 and 38 handle lists of strings; the rest are Boolean,
     * Long, Double, Int or String. If a type changes here, the matching decode call in deserialize
     * must change as well.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            Boolean.serializer(),
            CopyOnWriteListSerializer(SdkSettingsSerializer),
            Long.serializer(),
            CopyOnWriteListSerializer(String.serializer()),
            Long.serializer(),
            Boolean.serializer(),
            Boolean.serializer(),
            Double.serializer(),
            Int.serializer(),
            String.serializer(),
            Int.serializer(),
            Int.serializer(),
            Boolean.serializer(),
            Int.serializer(),
            Boolean.serializer(),
            String.serializer(),
            Long.serializer(),
            String.serializer(),
            String.serializer(),
            Int.serializer(),
            Double.serializer(),
            Boolean.serializer(),
            String.serializer(),
            Int.serializer(),
            Boolean.serializer(),
            Boolean.serializer(),
            Boolean.serializer(),
            CopyOnWriteListSerializer(String.serializer()),
            Int.serializer(),
            Int.serializer(),
            Int.serializer(),
            Int.serializer(),
            Int.serializer(),
            Int.serializer(),
            CopyOnWriteListSerializer(String.serializer()),
            CopyOnWriteListSerializer(String.serializer()),
            Int.serializer(),
            Int.serializer(),
            CopyOnWriteListSerializer(String.serializer()),
            Int.serializer(),
        )
    }

    /**
     * Reads one structure and returns a new CoreConfig2. beginStructure here must be paired with
     * the endStructure call below, which closes the structure once its elements are read.
     */
    override fun deserialize(decoder: Decoder): CoreConfig2 {
        val dec = decoder.beginStructure(descriptor)
        // One bit per element read: seen0 covers elements 0..31, seen1 covers 32..39
        var seen0 = 0
        var seen1 = 0
        // Each local starts at a placeholder (false, 0, 0L, 0.0 or null) and keeps it when its
        // element is absent. The constructor then receives that placeholder along with a cleared
        // mask bit for the same index.
        var a = false
        var b: CopyOnWriteList<SdkSettings>? = null
        var c = 0L
        var d: CopyOnWriteList<String>? = null
        var e = 0L
        var f = false
        var g = false
        var h = 0.0
        var i = 0
        var j: String? = null
        var k = 0
        var l = 0
        var m = false
        var n = 0
        var o = false
        var p: String? = null
        var q = 0L
        var r: String? = null
        var s: String? = null
        var t = 0
        var u = 0.0
        var w = false
        var x: String? = null
        var y = 0
        var z = false
        var aa = false
        var ab = false
        var ac: CopyOnWriteList<String>? = null
        var ad = 0
        var ae = 0
        var af = 0
        var ag = 0
        var ah = 0
        var ai = 0
        var aj: CopyOnWriteList<String>? = null
        var ak: CopyOnWriteList<String>? = null
        var al = 0
        var am = 0
        var an: CopyOnWriteList<String>? = null
        var ao = 0
        // Taken when the format promises to supply every element in descriptor order. Each element
        // is read directly by index, 0 through 39, with no index lookups, so this order must match
        // the descriptor exactly.
        if (dec.decodeSequentially()) {
            a = dec.decodeBooleanElement(descriptor, 0)
            b = dec.decodeSerializableElement(descriptor, 1, CopyOnWriteListSerializer(SdkSettingsSerializer))
            c = dec.decodeLongElement(descriptor, 2)
            d = dec.decodeSerializableElement(descriptor, 3, CopyOnWriteListSerializer(String.serializer()))
            e = dec.decodeLongElement(descriptor, 4)
            f = dec.decodeBooleanElement(descriptor, 5)
            g = dec.decodeBooleanElement(descriptor, 6)
            h = dec.decodeDoubleElement(descriptor, 7)
            i = dec.decodeIntElement(descriptor, 8)
            j = dec.decodeStringElement(descriptor, 9)
            k = dec.decodeIntElement(descriptor, 10)
            l = dec.decodeIntElement(descriptor, 11)
            m = dec.decodeBooleanElement(descriptor, 12)
            n = dec.decodeIntElement(descriptor, 13)
            o = dec.decodeBooleanElement(descriptor, 14)
            p = dec.decodeStringElement(descriptor, 15)
            q = dec.decodeLongElement(descriptor, 16)
            r = dec.decodeStringElement(descriptor, 17)
            s = dec.decodeStringElement(descriptor, 18)
            t = dec.decodeIntElement(descriptor, 19)
            u = dec.decodeDoubleElement(descriptor, 20)
            w = dec.decodeBooleanElement(descriptor, 21)
            x = dec.decodeStringElement(descriptor, 22)
            y = dec.decodeIntElement(descriptor, 23)
            z = dec.decodeBooleanElement(descriptor, 24)
            aa = dec.decodeBooleanElement(descriptor, 25)
            ab = dec.decodeBooleanElement(descriptor, 26)
            ac = dec.decodeSerializableElement(descriptor, 27, CopyOnWriteListSerializer(String.serializer()))
            ad = dec.decodeIntElement(descriptor, 28)
            ae = dec.decodeIntElement(descriptor, 29)
            af = dec.decodeIntElement(descriptor, 30)
            ag = dec.decodeIntElement(descriptor, 31)
            ah = dec.decodeIntElement(descriptor, 32)
            ai = dec.decodeIntElement(descriptor, 33)
            aj = dec.decodeSerializableElement(descriptor, 34, CopyOnWriteListSerializer(String.serializer()))
            ak = dec.decodeSerializableElement(descriptor, 35, CopyOnWriteListSerializer(String.serializer()))
            al = dec.decodeIntElement(descriptor, 36)
            am = dec.decodeIntElement(descriptor, 37)
            an = dec.decodeSerializableElement(descriptor, 38, CopyOnWriteListSerializer(String.serializer()))
            ao = dec.decodeIntElement(descriptor, 39)
            // Marks all 40 elements as read. 255 is binary 11111111, which covers the eight bits
            // for elements 32 to 39, and -1 sets all 32 bits of seen0 for elements 0 to 31.
            seen1 = 255
            seen0 = -1
        } else {
            // Otherwise the format reports the elements it has one index at a time, in any order.
            // Each branch reads that element and sets bit index of seen0, or bit index minus 32 of
            // seen1.
            loop@ while (true) {
                // Any index other than DECODE_DONE and 0 to 39 falls to the else branch, which
                // throws UnknownFieldException with that index. The exception leaves deserialize
                // before endStructure is reached.
                when (val index = dec.decodeElementIndex(descriptor)) {
                    // DECODE_DONE is the only normal way out of the loop and is returned once the
                    // format has no more elements.
                    CompositeDecoder.DECODE_DONE -> break@loop
                    0 -> {
                        a = dec.decodeBooleanElement(descriptor, 0)
                        // Index 0 sets bit value 1, and each later index doubles it; for example,
                        // index 9 sets 512, which is 1 shl 9.
                        seen0 = seen0 or 1
                    }
                    1 -> {
                        // List elements pass the list read so far as the previous value, so if the
                        // same index appears twice, the earlier list is handed back to
                        // CopyOnWriteListSerializer rather than ignored. Scalar elements are
                        // simply overwritten: the last occurrence wins and the bit stays set.
                        b = dec.decodeSerializableElement(descriptor, 1, CopyOnWriteListSerializer(SdkSettingsSerializer), b)
                        seen0 = seen0 or 2
                    }
                    2 -> {
                        c = dec.decodeLongElement(descriptor, 2)
                        seen0 = seen0 or 4
                    }
                    3 -> {
                        d = dec.decodeSerializableElement(descriptor, 3, CopyOnWriteListSerializer(String.serializer()), d)
                        seen0 = seen0 or 8
                    }
                    4 -> {
                        e = dec.decodeLongElement(descriptor, 4)
                        seen0 = seen0 or 16
                    }
                    5 -> {
                        f = dec.decodeBooleanElement(descriptor, 5)
                        seen0 = seen0 or 32
                    }
                    6 -> {
                        g = dec.decodeBooleanElement(descriptor, 6)
                        seen0 = seen0 or 64
                    }
                    7 -> {
                        h = dec.decodeDoubleElement(descriptor, 7)
                        seen0 = seen0 or 128
                    }
                    8 -> {
                        i = dec.decodeIntElement(descriptor, 8)
                        seen0 = seen0 or 256
                    }
                    9 -> {
                        j = dec.decodeStringElement(descriptor, 9)
                        seen0 = seen0 or 512
                    }
                    10 -> {
                        k = dec.decodeIntElement(descriptor, 10)
                        seen0 = seen0 or 1024
                    }
                    11 -> {
                        l = dec.decodeIntElement(descriptor, 11)
                        seen0 = seen0 or 2048
                    }
                    12 -> {
                        m = dec.decodeBooleanElement(descriptor, 12)
                        seen0 = seen0 or 4096
                    }
                    13 -> {
                        n = dec.decodeIntElement(descriptor, 13)
                        seen0 = seen0 or 8192
                    }
                    14 -> {
                        o = dec.decodeBooleanElement(descriptor, 14)
                        seen0 = seen0 or 16384
                    }
                    15 -> {
                        p = dec.decodeStringElement(descriptor, 15)
                        seen0 = seen0 or 32768
                    }
                    16 -> {
                        q = dec.decodeLongElement(descriptor, 16)
                        seen0 = seen0 or 65536
                    }
                    17 -> {
                        r = dec.decodeStringElement(descriptor, 17)
                        seen0 = seen0 or 131072
                    }
                    18 -> {
                        s = dec.decodeStringElement(descriptor, 18)
                        seen0 = seen0 or 262144
                    }
                    19 -> {
                        t = dec.decodeIntElement(descriptor, 19)
                        seen0 = seen0 or 524288
                    }
                    20 -> {
                        u = dec.decodeDoubleElement(descriptor, 20)
                        seen0 = seen0 or 1048576
                    }
                    21 -> {
                        w = dec.decodeBooleanElement(descriptor, 21)
                        seen0 = seen0 or 2097152
                    }
                    22 -> {
                        x = dec.decodeStringElement(descriptor, 22)
                        seen0 = seen0 or 4194304
                    }
                    23 -> {
                        y = dec.decodeIntElement(descriptor, 23)
                        seen0 = seen0 or 8388608
                    }
                    24 -> {
                        z = dec.decodeBooleanElement(descriptor, 24)
                        seen0 = seen0 or 16777216
                    }
                    25 -> {
                        aa = dec.decodeBooleanElement(descriptor, 25)
                        seen0 = seen0 or 33554432
                    }
                    26 -> {
                        ab = dec.decodeBooleanElement(descriptor, 26)
                        seen0 = seen0 or 67108864
                    }
                    27 -> {
                        ac = dec.decodeSerializableElement(descriptor, 27, CopyOnWriteListSerializer(String.serializer()), ac)
                        seen0 = seen0 or 134217728
                    }
                    28 -> {
                        ad = dec.decodeIntElement(descriptor, 28)
                        seen0 = seen0 or 268435456
                    }
                    29 -> {
                        ae = dec.decodeIntElement(descriptor, 29)
                        seen0 = seen0 or 536870912
                    }
                    30 -> {
                        af = dec.decodeIntElement(descriptor, 30)
                        seen0 = seen0 or 1073741824
                    }
                    31 -> {
                        ag = dec.decodeIntElement(descriptor, 31)
                        // Index 31 is the sign bit of an Int, so Int.MIN_VALUE equals 1 shl 31.
                        // When every element from 0 to 31 is present, seen0 ends at -1, the same
                        // value the sequential path sets.
                        seen0 = seen0 or Int.MIN_VALUE
                    }
                    32 -> {
                        ah = dec.decodeIntElement(descriptor, 32)
                        // From index 32 the bits move to seen1 and start over at 1. Index 32 is
                        // bit 0, and index 39 is bit 7 with value 128.
                        seen1 = seen1 or 1
                    }
                    33 -> {
                        ai = dec.decodeIntElement(descriptor, 33)
                        seen1 = seen1 or 2
                    }
                    34 -> {
                        aj = dec.decodeSerializableElement(descriptor, 34, CopyOnWriteListSerializer(String.serializer()), aj)
                        seen1 = seen1 or 4
                    }
                    35 -> {
                        ak = dec.decodeSerializableElement(descriptor, 35, CopyOnWriteListSerializer(String.serializer()), ak)
                        seen1 = seen1 or 8
                    }
                    36 -> {
                        al = dec.decodeIntElement(descriptor, 36)
                        seen1 = seen1 or 16
                    }
                    37 -> {
                        am = dec.decodeIntElement(descriptor, 37)
                        seen1 = seen1 or 32
                    }
                    38 -> {
                        an = dec.decodeSerializableElement(descriptor, 38, CopyOnWriteListSerializer(String.serializer()), an)
                        seen1 = seen1 or 64
                    }
                    39 -> {
                        ao = dec.decodeIntElement(descriptor, 39)
                        seen1 = seen1 or 128
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // Must follow the last element read, pairing with beginStructure above, and must run
        // before the result is built.
        dec.endStructure(descriptor)
        // Passes seen0 and seen1 ahead of the 40 values, in index order, so the constructor
        // receives which elements were present. The final argument is null.
        return CoreConfig2(
            seen0, seen1, a, b, c, d, e, f, g, h, i, j, k, l, m, n, o, p, q, r, s, t, u, w, x, y, z,
            aa, ab, ac, ad, ae, af, ag, ah, ai, aj, ak, al, am, an, ao, null
        )
    }

    /**
     * Writes value as one structure. Encoding of each element is left to CoreConfig2.write$Self,
     * which receives this same descriptor and therefore the same element indices that deserialize
     * reads.
     */
    override fun serialize(encoder: Encoder, value: CoreConfig2) {
        val compositeOutput = encoder.beginStructure(descriptor)
        CoreConfig2.`write$Self`(value, compositeOutput, descriptor)
        compositeOutput.endStructure(descriptor)
    }
}
