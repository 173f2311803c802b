/*
 * Converts StringFieldsData to and from kotlinx.serialization formats as thirteen required string
 * elements "a" to "m". Decoding reads them in declaration order when the decoder allows, and
 * otherwise by index. It sets one bitmask bit per element read and passes the mask, the values and
 * a trailing null to the StringFieldsData constructor. Encoding wraps StringFieldsData.write$Self
 * in beginStructure and endStructure with the same descriptor. Descriptor order, childSerializers,
 * the locals and the bit per index must stay in step.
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
import tech.jalvalor.core_sdk.core.StringFieldsData

object StringFieldsSerializer : GeneratedSerializer<StringFieldsData> {
    /**
     * Thirteen elements, each marked not optional; position in this list is the element index, so
     * "m" is index 12.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.o5", this, 13).apply {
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
    }

    /**
     * Supplies one String serializer for each index from 0 to 12.
     */
    override fun childSerializers(): Array<KSerializer<*>> = Array(13) { String.serializer() }

    @Suppress("NAME_SHADOWING")
    override fun deserialize(decoder: Decoder): StringFieldsData {
        // A local copy of the descriptor, shared by every begin, decode and end call below.
        val descriptor = descriptor
        val composite = decoder.beginStructure(descriptor)
        // Bit n marks element n as decoded; the mask stays 0 if the structure is empty.
        var flags = 0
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
        // In sequential mode the decoder delivers elements in declaration order, so all thirteen
        // are read by position.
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
            // Thirteen low bits are set, (1 shl 13) - 1 = 0x1FFF.
            flags = 0x1FFF
        } else {
            var reading = 1
            while (reading != 0) {
                // Indices arrive in input order, -1 ends the loop, and an index beyond 12 throws
                // UnknownFieldException. A repeated element keeps the last value read.
                when (val index = composite.decodeElementIndex(descriptor)) {
                    -1 -> reading = 0
                    0 -> {
                        first = composite.decodeStringElement(descriptor, 0)
                        // The bit for index n is 1 shl n, so index 0 gives 0x01 and index 12 gives
                        // 0x1000. Input with "c", "d" and "m" leaves flags at 0x04 or 0x08 or
                        // 0x1000 = 0x100C.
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
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // Must follow all element reads and pair with the beginStructure call above.
        composite.endStructure(descriptor)
        // Missing elements reach the constructor as null with their bit clear, after the mask and
        // before the trailing null.
        return StringFieldsData(flags, first, second, third, fourth, fifth, sixth, seventh, eighth, ninth, tenth, eleventh, twelfth, thirteenth, null)
    }

    /**
     * Uses the same descriptor for begin and end as decoding does, and leaves element writing to
     * StringFieldsData.write$Self.
     */
    override fun serialize(encoder: Encoder, value: StringFieldsData) {
        val descriptor = descriptor
        val composite = encoder.beginStructure(descriptor)
        StringFieldsData.`write$Self`(value, composite, descriptor)
        composite.endStructure(descriptor)
    }
}
