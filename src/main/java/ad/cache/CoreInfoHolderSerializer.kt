/*
 * Converts a CoreInfoHolder to and from one optional serial element, "a", which is a list encoded
 * with CopyOnWriteListSerializer over CoreInfoSerializer. Decoding opens a structure and reads the
 * list in one of two ways: in a single fixed pass, or by asking the decoder for element indexes
 * until it reports the end. It then closes the structure and builds the result. Encoding opens a
 * structure and lets CoreInfoHolder's write$Self emit the element. The descriptor and
 * childSerializers must describe the same single element at index 0, because decoders look
 * elements up by that index.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package ad.cache

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import tech.jalvalor.core_sdk.core.CoreInfoHolder

object CoreInfoHolderSerializer : GeneratedSerializer<CoreInfoHolder> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.h1", this, 1).apply {
            addElement("a", isOptional = true)
        }

    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(CopyOnWriteListSerializer(CoreInfoSerializer))

    override fun deserialize(decoder: Decoder): CoreInfoHolder {
        val compositeDecoder = decoder.beginStructure(descriptor)
        var settingsBlock: SettingsBlock? = null
        // Bit mask of the elements that were actually read
        var seen = 1
        // A format that decodes sequentially supplies every element in index order, so element 0
        // is read directly with no earlier value to merge into.
        if (compositeDecoder.decodeSequentially()) {
            settingsBlock = compositeDecoder.decodeSerializableElement(
                descriptor,
                0,
                CopyOnWriteListSerializer(CoreInfoSerializer),
                null
            )
        } else {
            // On this path the mask is set only when the decoder actually hands over index 0. An
            // empty structure leaves the mask at 0 and settingsBlock at null.
            seen = 0
            var hasMore = true
            while (hasMore) {
                val i = compositeDecoder.decodeElementIndex(descriptor)
                if (i != -1) {
                    if (i != 0) {
                        throw UnknownFieldException(i)
                    }
                    // If index 0 repeats, the earlier value is passed back as the old value, so
                    // the list serializer and the format decide how the two occurrences combine.
                    settingsBlock = compositeDecoder.decodeSerializableElement(
                        descriptor,
                        0,
                        CopyOnWriteListSerializer(CoreInfoSerializer),
                        settingsBlock
                    )
                    seen = 1
                } else {
                    hasMore = false
                }
            }
        }
        compositeDecoder.endStructure(descriptor)
        // For example, input with no elements gives CoreInfoHolder(0, null, null), and input
        // containing "a" gives a mask of 1.
        return CoreInfoHolder(seen, settingsBlock, null)
    }

    override fun serialize(encoder: Encoder, value: CoreInfoHolder) {
        val composite = encoder.beginStructure(descriptor)
        CoreInfoHolder.`write$Self`(value, composite, descriptor)
        composite.endStructure(descriptor)
    }
}
