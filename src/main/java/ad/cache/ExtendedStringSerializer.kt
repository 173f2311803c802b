/*
 * Converts ExtendedStringData to and from any kotlinx.serialization format as a structure of
 * twenty required string elements named "a" through "t". Decoding reads the elements either in
 * fixed order or by index. It records in a bitmask which elements arrived, then passes that mask,
 * the twenty values and a trailing null to the ExtendedStringData constructor. Encoding opens a
 * structure and hands the field writing to ExtendedStringData.write$Self before closing it. The
 * descriptor's element order, childSerializers and the index cases in deserialize must stay
 * aligned, since index n maps to the nth name, serializer, local and bit.
 */
package ad.cache

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import tech.jalvalor.core_sdk.core.ExtendedStringData

object ExtendedStringSerializer : GeneratedSerializer<ExtendedStringData> {
    /**
     * Describes a class with 20 elements, where an element's index is its position in this list,
     * so "f" is index 5. The second addElement argument, false, marks every element as not
     * optional, so a format expects each one in the input.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.i2", this, 20).apply {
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
    }

    /**
     * Supplies one String serializer per element index, 0 through 19, matching the descriptor's
     * twenty string elements; the array length has to track the element count.
     */
    override fun childSerializers(): Array<KSerializer<*>> = Array(20) { String.serializer() }

    @Suppress("NAME_SHADOWING")
    override fun deserialize(decoder: Decoder): ExtendedStringData {
        // Reads the descriptor property once into a local that shadows it, which is why
        // NAME_SHADOWING is suppressed; every begin, decode and end call below uses this same
        // descriptor.
        val descriptor = descriptor
        val composite = decoder.beginStructure(descriptor)
        // Bit n is set when element n has been decoded, so the mask records which of the twenty
        // fields arrived; it stays 0 if the structure holds no elements.
        var flags = 0
        // Each local holds one element's value and stays null unless its element is read.
        var first : String? = null
        var second : String? = null
        var third : String? = null
        var fourth : String? = null
        var fifth : String? = null
        var sixth : String? = null
        var seventh : String? = null
        var eighth : String? = null
        var ninth : String? = null
        var tenth : String? = null
        var eleventh : String? = null
        var twelfth : String? = null
        var thirteenth : String? = null
        var fourteenth : String? = null
        var fifteenth : String? = null
        var sixteenth : String? = null
        var seventeenth : String? = null
        var eighteenth : String? = null
        var nineteenth : String? = null
        var twentieth : String? = null
        // When the decoder reports it can deliver elements in declaration order, all twenty are
        // read by position with no index lookups, so every element must be present.
        if (composite.decodeSequentially()) {
            first = composite.decodeStringElement(descriptor, 0)
            second = composite.decodeStringElement(descriptor, 1)
            third = composite.decodeStringElement(descriptor, 2)
            fourth = composite.decodeStringElement(descriptor, 3)
            fifth = composite.decodeStringElement(descriptor, 4)
            sixth = composite.decodeStringElement(descriptor, 5)
            seventh = composite.decodeStringElement(descriptor, 6)
            eighth = composite.decodeStringElement(descriptor, 7)
            ninth = composite.decodeStringElement(descriptor, 8)
            tenth = composite.decodeStringElement(descriptor, 9)
            eleventh = composite.decodeStringElement(descriptor, 10)
            twelfth = composite.decodeStringElement(descriptor, 11)
            thirteenth = composite.decodeStringElement(descriptor, 12)
            fourteenth = composite.decodeStringElement(descriptor, 13)
            fifteenth = composite.decodeStringElement(descriptor, 14)
            sixteenth = composite.decodeStringElement(descriptor, 15)
            seventeenth = composite.decodeStringElement(descriptor, 16)
            eighteenth = composite.decodeStringElement(descriptor, 17)
            nineteenth = composite.decodeStringElement(descriptor, 18)
            twentieth = composite.decodeStringElement(descriptor, 19)
            // All twenty low bits are set, (1 shl 20) - 1 = 0xFFFFF, since every element was read.
            flags = 0xFFFFF
        } else {
            // Loop guard: 1 keeps reading, and 0 stops once the decoder reports the end of the
            // structure.
            var reading = 1
            while (reading != 0) {
                // decodeElementIndex returns the next element's index in whatever order the input
                // holds, or -1 when none remain. Any other index outside 0..19 throws
                // UnknownFieldException. A repeated element overwrites the earlier value and sets
                // the same bit again.
                when (val index = composite.decodeElementIndex(descriptor)) {
                    -1 -> reading = 0
                    0 -> {
                        first = composite.decodeStringElement(descriptor, 0)
                        // Each case sets bit 1 shl index: element 0 gives 0x01, element 10 gives
                        // 0x400 and element 19 gives 0x80000. If only "a" and "k" arrive, flags
                        // ends as 0x401.
                        flags = flags or 0x01
                    }
                    1 -> {
                        second = composite.decodeStringElement(descriptor, 1)
                        flags = flags or 0x02
                    }
                    2 -> {
                        third = composite.decodeStringElement(descriptor, 2)
                        flags = flags or 0x04
                    }
                    3 -> {
                        fourth = composite.decodeStringElement(descriptor, 3)
                        flags = flags or 0x08
                    }
                    4 -> {
                        fifth = composite.decodeStringElement(descriptor, 4)
                        flags = flags or 0x10
                    }
                    5 -> {
                        sixth = composite.decodeStringElement(descriptor, 5)
                        flags = flags or 0x20
                    }
                    6 -> {
                        seventh = composite.decodeStringElement(descriptor, 6)
                        flags = flags or 0x40
                    }
                    7 -> {
                        eighth = composite.decodeStringElement(descriptor, 7)
                        flags = flags or 0x80
                    }
                    8 -> {
                        ninth = composite.decodeStringElement(descriptor, 8)
                        flags = flags or 0x100
                    }
                    9 -> {
                        tenth = composite.decodeStringElement(descriptor, 9)
                        flags = flags or 0x200
                    }
                    10 -> {
                        eleventh = composite.decodeStringElement(descriptor, 10)
                        flags = flags or 0x400
                    }
                    11 -> {
                        twelfth = composite.decodeStringElement(descriptor, 11)
                        flags = flags or 0x800
                    }
                    12 -> {
                        thirteenth = composite.decodeStringElement(descriptor, 12)
                        flags = flags or 0x1000
                    }
                    13 -> {
                        fourteenth = composite.decodeStringElement(descriptor, 13)
                        flags = flags or 0x2000
                    }
                    14 -> {
                        fifteenth = composite.decodeStringElement(descriptor, 14)
                        flags = flags or 0x4000
                    }
                    15 -> {
                        sixteenth = composite.decodeStringElement(descriptor, 15)
                        flags = flags or 0x8000
                    }
                    16 -> {
                        seventeenth = composite.decodeStringElement(descriptor, 16)
                        flags = flags or 0x10000
                    }
                    17 -> {
                        eighteenth = composite.decodeStringElement(descriptor, 17)
                        flags = flags or 0x20000
                    }
                    18 -> {
                        nineteenth = composite.decodeStringElement(descriptor, 18)
                        flags = flags or 0x40000
                    }
                    19 -> {
                        twentieth = composite.decodeStringElement(descriptor, 19)
                        flags = flags or 0x80000
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // Closes the structure after all reads and before building the result; it must pair with
        // the beginStructure call above.
        composite.endStructure(descriptor)
        // Passes the mask first, then the twenty values in index order, then null; fields that
        // never arrived reach the constructor as null with their bit clear.
        return ExtendedStringData(
            flags,
            first,
            second,
            third,
            fourth,
            fifth,
            sixth,
            seventh,
            eighth,
            ninth,
            tenth,
            eleventh,
            twelfth,
            thirteenth,
            fourteenth,
            fifteenth,
            sixteenth,
            seventeenth,
            eighteenth,
            nineteenth,
            twentieth,
            null
        )
    }

    /**
     * Begins the structure with the same descriptor used for decoding, lets
     * ExtendedStringData.write$Self write the elements, then ends the structure.
     */
    override fun serialize(encoder: Encoder, value: ExtendedStringData) {
        val descriptor = descriptor
        val composite = encoder.beginStructure(descriptor)
        ExtendedStringData.`write$Self`(value, composite, descriptor)
        composite.endStructure(descriptor)
    }
}
