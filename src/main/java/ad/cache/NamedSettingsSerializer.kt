/*
 * Converts NamedSettings to and from two optional elements: a String "a", and a list "b" encoded
 * by CopyOnWriteListSerializer over SettingsSerializer. Decoding reads both elements in order when
 * the decoder allows it. Otherwise it takes indexes from the decoder until the end marker and sets
 * one mask bit per element read. The mask, the values and a trailing null then go to the
 * NamedSettings constructor. Encoding delegates element writing to NamedSettings' write$Self.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package ad.cache

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import tech.jalvalor.core_sdk.core.NamedSettings

object NamedSettingsSerializer : GeneratedSerializer<NamedSettings> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.d2", this, 2).apply {
            // Both elements are optional, so an empty structure decodes without error and yields a
            // mask of 0.
            addElement("a", isOptional = true)
            addElement("b", isOptional = true)
        }

    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(String.serializer(), CopyOnWriteListSerializer(SettingsSerializer))

    override fun deserialize(decoder: Decoder): NamedSettings {
        val compositeDecoder = decoder.beginStructure(descriptor)
        var s: String? = null
        var settingsBlock: SettingsBlock? = null
        // Bit mask of the elements that were actually read
        var seen = 0
        if (compositeDecoder.decodeSequentially()) {
            s = compositeDecoder.decodeStringElement(descriptor, 0)
            // A sequential format supplies both elements in index order, which is why the mask is
            // 3.
            settingsBlock = compositeDecoder.decodeSerializableElement(descriptor, 1, CopyOnWriteListSerializer(SettingsSerializer), null)
            seen = 3
        } else {
            var hasMore = true
            while (hasMore) {
                val i = compositeDecoder.decodeElementIndex(descriptor)
                if (i != -1) {
                    if (i != 0) {
                        if (i != 1) {
                            // Any index other than 0 or 1 ends decoding with
                            // UnknownFieldException.
                            throw UnknownFieldException(i)
                        }
                        // Passing the earlier value back means a duplicate "b" is resolved by the
                        // list serializer.
                        settingsBlock = compositeDecoder.decodeSerializableElement(descriptor, 1, CopyOnWriteListSerializer(SettingsSerializer), settingsBlock)
                        seen = seen or 2
                    } else {
                        s = compositeDecoder.decodeStringElement(descriptor, 0)
                        seen = seen or 1
                    }
                } else {
                    hasMore = false
                }
            }
        }
        compositeDecoder.endStructure(descriptor)
        // For example, input with only "b" gives a mask of 2 and s = null.
        return NamedSettings(seen, s, settingsBlock, null)
    }

    override fun serialize(encoder: Encoder, value: NamedSettings) {
        val composite = encoder.beginStructure(descriptor)
        NamedSettings.`write$Self`(value, composite, descriptor)
        composite.endStructure(descriptor)
    }
}
