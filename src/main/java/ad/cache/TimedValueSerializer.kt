/*
 * Reads and writes SettingsHolder as a structure of three optional elements: a Long "a", a list
 * "b" read with CopyOnWriteListSerializer over CacheRecordSerializer, and a Long "c". deserialize
 * gathers the values plus a bitmask of the elements it read and hands both to the SettingsHolder
 * constructor. serialize wraps SettingsHolder.write$Self in beginStructure and endStructure.
 */
package ad.cache

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import tech.jalvalor.core_sdk.core.SettingsHolder

object TimedValueSerializer : GeneratedSerializer<SettingsHolder> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.h3", TimedValueSerializer, 3).apply {
        addElement("a", true)
        addElement("b", true)
        addElement("c", true)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(LongSerializer, CopyOnWriteListSerializer(CacheRecordSerializer), LongSerializer)

    override fun deserialize(decoder: Decoder): SettingsHolder {
        val descriptor = descriptor
        val input = decoder.beginStructure(descriptor)
        // The Longs default to 0L, so the mask, not the value, shows whether a or c was present.
        var a = 0L
        var b: Any? = null
        var c = 0L
        var flags = 0
        // A sequential decoder yields all three elements in order, which gives mask 0x7.
        if (input.decodeSequentially()) {
            a = input.decodeLongElement(descriptor, 0)
            b = input.decodeSerializableElement(descriptor, 1, CopyOnWriteListSerializer(CacheRecordSerializer), null)
            c = input.decodeLongElement(descriptor, 2)
            flags = 0x7
        } else {
            var done = true
            // Otherwise the loop reads indices until -1, and any index above 2 throws
            // UnknownFieldException.
            while (done) {
                when (val index = input.decodeElementIndex(descriptor)) {
                    -1 -> done = false
                    0 -> {
                        a = input.decodeLongElement(descriptor, 0)
                        flags = flags or 0x1
                    }
                    1 -> {
                        // The list read so far is passed as the previous value in case "b"
                        // repeats.
                        b = input.decodeSerializableElement(descriptor, 1, CopyOnWriteListSerializer(CacheRecordSerializer), b)
                        flags = flags or 0x2
                    }
                    2 -> {
                        c = input.decodeLongElement(descriptor, 2)
                        flags = flags or 0x4
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        input.endStructure(descriptor)
        // For example, input with only "c" gives a = 0, b = null, c as read, and mask 0x4.
        return SettingsHolder(flags, a, b as SettingsBlock?, c, null)
    }

    override fun serialize(encoder: Encoder, value: SettingsHolder) {
        val descriptor = descriptor
        val output = encoder.beginStructure(descriptor)
        SettingsHolder.`write$Self`(value, output, descriptor)
        output.endStructure(descriptor)
    }

}
