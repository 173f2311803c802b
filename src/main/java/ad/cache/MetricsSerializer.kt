/*
 * Converts MetricsData to and from kotlinx.serialization formats as eight elements "a" to "h" of
 * mixed types: a string, three doubles, a boolean, a string and two ints. Decoding fills typed
 * locals and tracks present elements in a bitmask. It then passes the mask, the values and a
 * trailing null to the MetricsData constructor. Encoding delegates the element writes to
 * MetricsData.write$Self between beginStructure and endStructure.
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
import tech.jalvalor.core_sdk.core.MetricsData

object MetricsSerializer : GeneratedSerializer<MetricsData> {
    /**
     * Every element is added with optional set to true, so input may omit any of them without the
     * format rejecting it.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.g1", this, 8).apply {
        addElement("a", true)
        addElement("b", true)
        addElement("c", true)
        addElement("d", true)
        addElement("e", true)
        addElement("f", true)
        addElement("g", true)
        addElement("h", true)
    }

    /**
     * The serializer at each index must match the decode call used for that index below: indices 0
     * and 5 are strings, 1 to 3 doubles, 4 a boolean, and 6 and 7 ints.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(),
        Double.serializer(),
        Double.serializer(),
        Double.serializer(),
        Boolean.serializer(),
        String.serializer(),
        Int.serializer(),
        Int.serializer()
    )

    @Suppress("NAME_SHADOWING")
    override fun deserialize(decoder: Decoder): MetricsData {
        val descriptor = descriptor
        val composite = decoder.beginStructure(descriptor)
        var flags = 0
        var first : String? = null
        // Locals start at 0.0, false, 0 or null, and an omitted element keeps that start value.
        // Its bit stays clear, so the mask, not the value, shows whether the element was present.
        var second = 0.0
        var third = 0.0
        var fourth = 0.0
        var fifth = false
        var sixth : String? = null
        var seventh = 0
        var eighth = 0
        if (composite.decodeSequentially()) {
            first = composite.decodeStringElement(descriptor, 0)
            second = composite.decodeDoubleElement(descriptor, 1)
            third = composite.decodeDoubleElement(descriptor, 2)
            fourth = composite.decodeDoubleElement(descriptor, 3)
            fifth = composite.decodeBooleanElement(descriptor, 4)
            sixth = composite.decodeStringElement(descriptor, 5)
            seventh = composite.decodeIntElement(descriptor, 6)
            eighth = composite.decodeIntElement(descriptor, 7)
            // Eight bits are set, (1 shl 8) - 1 = 0xFF, because every element was read in order.
            flags = 0xFF
        } else {
            var reading = 1
            while (reading != 0) {
                // On the out-of-order path, -1 ends the loop, 0..7 decode the matching type and
                // anything else throws UnknownFieldException. For input holding only "b" and "g",
                // flags ends as 0x02 or 0x40 = 0x42, and the other six locals keep their start
                // values.
                when (val index = composite.decodeElementIndex(descriptor)) {
                    -1 -> reading = 0
                    0 -> {
                        first = composite.decodeStringElement(descriptor, 0)
                        flags = flags or 0x01
                    }
                    1 -> {
                        second = composite.decodeDoubleElement(descriptor, 1)
                        flags = flags or 0x02
                    }
                    2 -> {
                        third = composite.decodeDoubleElement(descriptor, 2)
                        flags = flags or 0x04
                    }
                    3 -> {
                        fourth = composite.decodeDoubleElement(descriptor, 3)
                        flags = flags or 0x08
                    }
                    4 -> {
                        fifth = composite.decodeBooleanElement(descriptor, 4)
                        flags = flags or 0x10
                    }
                    5 -> {
                        sixth = composite.decodeStringElement(descriptor, 5)
                        flags = flags or 0x20
                    }
                    6 -> {
                        seventh = composite.decodeIntElement(descriptor, 6)
                        flags = flags or 0x40
                    }
                    7 -> {
                        eighth = composite.decodeIntElement(descriptor, 7)
                        flags = flags or 0x80
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        composite.endStructure(descriptor)
        // Passes the mask first, then the eight values in index order, then null.
        return MetricsData(flags, first, second, third, fourth, fifth, sixth, seventh, eighth, null)
    }

    override fun serialize(encoder: Encoder, value: MetricsData) {
        val descriptor = descriptor
        val composite = encoder.beginStructure(descriptor)
        MetricsData.`write$Self`(value, composite, descriptor)
        composite.endStructure(descriptor)
    }
}
