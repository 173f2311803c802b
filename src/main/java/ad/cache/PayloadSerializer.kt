/*
 * Converts Payload to and from any kotlinx.serialization format as a structure of 25 string
 * elements. The file-level opt-in and suppressions let this object use the library's internal
 * types, such as GeneratedSerializer, PluginGeneratedSerialDescriptor and StringSerializer, and
 * reach Payload's write$Self. The descriptor fixes element names and indices 0 to 24, and every
 * other member relies on them. deserialize records which indices arrived in a bit mask and passes
 * that mask with the values to Payload's constructor. serialize hands element writing to
 * write$Self.
 */
@file:OptIn(InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package ad.cache

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import tech.jalvalor.core_sdk.core.Payload

/** Serializer for [Payload]; all 25 string elements are required. */
object PayloadSerializer : GeneratedSerializer<tech.jalvalor.core_sdk.core.Payload> {

    /**
     * Element order here defines the indices. The index in each decodeStringElement call and the
     * argument order in the constructor call must stay aligned with this list. Every element is
     * added with isOptional false.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.i3", this, 25).apply {
            // Index 0. The names run from a to y, so y is index 24, which matches the element
            // count of 25.
            addElement("a", false)
            addElement("b", false)
            addElement("c", false)
            addElement("d", false)
            addElement("e", false)
            addElement("f", false)
            addElement("g", false)
            addElement("h", false)
            addElement("i", false)
            addElement("j", false)
            addElement("k", false)
            addElement("l", false)
            addElement("m", false)
            addElement("n", false)
            addElement("o", false)
            addElement("p", false)
            addElement("q", false)
            addElement("r", false)
            addElement("s", false)
            addElement("t", false)
            addElement("u", false)
            addElement("v", false)
            addElement("w", false)
            addElement("x", false)
            addElement("y", false)
        }

    /**
     * Position n describes element n, so the array must hold exactly 25 entries, one per
     * descriptor element.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val s: KSerializer<*> = StringSerializer
        return arrayOf(s, s, s, s, s, s, s, s, s, s, s, s, s, s, s, s, s, s, s, s, s, s, s, s, s)
    }

    /**
     * Each value starts as null. An index that is never read stays null, and its bit in seen stays
     * clear.
     */
    @Suppress("LongMethod")
    override fun deserialize(decoder: Decoder): Payload {
        val desc = descriptor
        // Element reads are valid only between this beginStructure and the endStructure below.
        val composite = decoder.beginStructure(desc)
        var a: String? = null; var b: String? = null; var c: String? = null
        var d: String? = null; var e: String? = null; var f: String? = null
        var g: String? = null; var h: String? = null; var i: String? = null
        var j: String? = null; var k: String? = null; var l: String? = null
        var m: String? = null; var n: String? = null; var o: String? = null
        var p: String? = null; var q: String? = null; var r: String? = null
        var s2: String? = null; var t: String? = null; var u: String? = null
        var v: String? = null; var w: String? = null; var x: String? = null
        var y: String? = null
        // Bit mask of the element indices that were decoded
        var seen: Int
        // Some formats promise every element in declaration order. In that case all 25 are read by
        // fixed index, without asking for the next index.
        if (composite.decodeSequentially()) {
            a = composite.decodeStringElement(desc, 0)
            b = composite.decodeStringElement(desc, 1)
            c = composite.decodeStringElement(desc, 2)
            d = composite.decodeStringElement(desc, 3)
            e = composite.decodeStringElement(desc, 4)
            f = composite.decodeStringElement(desc, 5)
            g = composite.decodeStringElement(desc, 6)
            h = composite.decodeStringElement(desc, 7)
            i = composite.decodeStringElement(desc, 8)
            j = composite.decodeStringElement(desc, 9)
            k = composite.decodeStringElement(desc, 10)
            l = composite.decodeStringElement(desc, 11)
            m = composite.decodeStringElement(desc, 12)
            n = composite.decodeStringElement(desc, 13)
            o = composite.decodeStringElement(desc, 14)
            p = composite.decodeStringElement(desc, 15)
            q = composite.decodeStringElement(desc, 16)
            r = composite.decodeStringElement(desc, 17)
            s2 = composite.decodeStringElement(desc, 18)
            t = composite.decodeStringElement(desc, 19)
            u = composite.decodeStringElement(desc, 20)
            v = composite.decodeStringElement(desc, 21)
            w = composite.decodeStringElement(desc, 22)
            x = composite.decodeStringElement(desc, 23)
            y = composite.decodeStringElement(desc, 24)
            // 33554431 is 2^25 − 1, so bits 0 through 24 are all set and every element is marked
            // as present.
            seen = 33554431
        } else {
            // The mask starts empty and gains one bit per element actually read.
            seen = 0
            while (true) {
                // Elements may arrive in any order. A repeated index overwrites the earlier value
                // and sets the same bit again.
                val idx = composite.decodeElementIndex(desc)
                when (idx) {
                    // Any index other than DECODE_DONE or 0 to 24 reaches the else branch and
                    // throws UnknownFieldException.
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> a = composite.decodeStringElement(desc, 0)
                    1 -> b = composite.decodeStringElement(desc, 1)
                    2 -> c = composite.decodeStringElement(desc, 2)
                    3 -> d = composite.decodeStringElement(desc, 3)
                    4 -> e = composite.decodeStringElement(desc, 4)
                    5 -> f = composite.decodeStringElement(desc, 5)
                    6 -> g = composite.decodeStringElement(desc, 6)
                    7 -> h = composite.decodeStringElement(desc, 7)
                    8 -> i = composite.decodeStringElement(desc, 8)
                    9 -> j = composite.decodeStringElement(desc, 9)
                    10 -> k = composite.decodeStringElement(desc, 10)
                    11 -> l = composite.decodeStringElement(desc, 11)
                    12 -> m = composite.decodeStringElement(desc, 12)
                    13 -> n = composite.decodeStringElement(desc, 13)
                    14 -> o = composite.decodeStringElement(desc, 14)
                    15 -> p = composite.decodeStringElement(desc, 15)
                    16 -> q = composite.decodeStringElement(desc, 16)
                    17 -> r = composite.decodeStringElement(desc, 17)
                    18 -> s2 = composite.decodeStringElement(desc, 18)
                    19 -> t = composite.decodeStringElement(desc, 19)
                    20 -> u = composite.decodeStringElement(desc, 20)
                    21 -> v = composite.decodeStringElement(desc, 21)
                    22 -> w = composite.decodeStringElement(desc, 22)
                    23 -> x = composite.decodeStringElement(desc, 23)
                    24 -> y = composite.decodeStringElement(desc, 24)
                    else -> throw UnknownFieldException(idx)
                }
                // For example, input holding only a and c gives 1 or 4 = 5. Index 24 sets bit
                // 16777216, so the shift stays inside an Int.
                seen = seen or (1 shl idx)
            }
        }
        composite.endStructure(desc)
        // The mask goes first, then the values in index order a to y, with s2 holding element "s".
        // The trailing null is passed as it stands.
        return Payload(
            seen,
            a, b, c, d, e, f, g, h, i, j,
            k, l, m, n, o, p, q, r, s2, t,
            u, v, w, x, y,
            null
        )
    }

    /**
     * beginStructure and endStructure bracket the write, and Payload.write$Self emits the elements
     * against the same descriptor.
     */
    override fun serialize(encoder: Encoder, value: Payload) {
        val desc = descriptor
        val output = encoder.beginStructure(desc)
        Payload.`write$Self`(value, output, desc)
        output.endStructure(desc)
    }
}
