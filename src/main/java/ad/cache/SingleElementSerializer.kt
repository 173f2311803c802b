/*
 * Reads and writes SingleElementData, a structure with one optional element "a" holding a list
 * read through CopyOnWriteListSerializer over SingleElementItemSerializer. deserialize returns the
 * value with a one-bit mask that tells whether "a" was read. serialize brackets
 * SingleElementData.write$Self with beginStructure and endStructure.
 */
package ad.cache

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import tech.jalvalor.core_sdk.core.SingleElementData

object SingleElementSerializer : GeneratedSerializer<SingleElementData> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.f1", SingleElementSerializer, 1).apply {
        addElement("a", true)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(CopyOnWriteListSerializer(SingleElementItemSerializer))

    override fun deserialize(decoder: Decoder): SingleElementData {
        val descriptor = descriptor
        val input = decoder.beginStructure(descriptor)
        var a: Any? = null
        var flags = 0
        // A sequential decoder always supplies the element, so it is read once and the mask is set
        // to 0x1.
        if (input.decodeSequentially()) {
            a = input.decodeSerializableElement(descriptor, 0, CopyOnWriteListSerializer(SingleElementItemSerializer), null)
            flags = 0x1
        } else {
            var done = true
            while (done) {
                when (val index = input.decodeElementIndex(descriptor)) {
                    -1 -> done = false
                    0 -> {
                        // If "a" appears more than once, the earlier list is passed back as the
                        // previous value for the next read.
                        a = input.decodeSerializableElement(descriptor, 0, CopyOnWriteListSerializer(SingleElementItemSerializer), a)
                        flags = flags or 0x1
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        input.endStructure(descriptor)
        // Empty input ends the loop at once, leaving a null and the mask 0.
        return SingleElementData(flags, a as SettingsBlock?, null)
    }

    override fun serialize(encoder: Encoder, value: SingleElementData) {
        val descriptor = descriptor
        val output = encoder.beginStructure(descriptor)
        SingleElementData.`write$Self`(value, output, descriptor)
        output.endStructure(descriptor)
    }

}
