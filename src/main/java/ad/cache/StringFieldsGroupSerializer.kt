/*
 * Converts StringFieldsGroup to and from a String "a" and a list "b" of StringFields items encoded
 * by ListSerializer(StringFieldsSerializer). The descriptor marks both elements as required.
 * Decoding reads them in order when the decoder is sequential; otherwise it dispatches each
 * reported index through a when block until the end marker. Each element read sets a bit in the
 * mask that is passed with the values and a trailing null to the StringFieldsGroup constructor.
 * Encoding delegates element writing to StringFieldsGroup's write$Self.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package ad.cache

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import tech.jalvalor.core_sdk.core.StringFieldsGroup

object StringFieldsGroupSerializer : GeneratedSerializer<StringFieldsGroup> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.o4", this, 2).apply {
            // Both elements are marked required in the descriptor. This method itself records
            // presence only in the mask and raises no error when one is missing.
            addElement("a", isOptional = false)
            addElement("b", isOptional = false)
        }

    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(String.serializer(), ListSerializer(StringFieldsSerializer))

    override fun deserialize(decoder: Decoder): StringFieldsGroup {
        val compositeDecoder = decoder.beginStructure(descriptor)
        var s: String? = null
        var list: List<StringFields>? = null
        // Bit mask of the elements that were actually read
        var seen = 0
        if (compositeDecoder.decodeSequentially()) {
            s = compositeDecoder.decodeStringElement(descriptor, 0)
            list = compositeDecoder.decodeSerializableElement(
                descriptor,
                1,
                ListSerializer(StringFieldsSerializer),
                null
            )
            // A sequential decoder supplies both elements, so the mask is 3.
            seen = 3
        } else {
            var hasMore = true
            while (hasMore) {
                val i = compositeDecoder.decodeElementIndex(descriptor)
                if (i != -1) {
                    when (i) {
                        0 -> {
                            s = compositeDecoder.decodeStringElement(descriptor, 0)
                            seen = seen or 1
                            // continue jumps to the next loop iteration. Here it changes nothing,
                            // because the when block is the last statement in the loop body.
                            continue
                        }

                        1 -> {
                            // The earlier list is passed back, so a repeated "b" is combined by
                            // the list serializer and the format rather than simply replaced.
                            list = compositeDecoder.decodeSerializableElement(
                                descriptor,
                                1,
                                ListSerializer(StringFieldsSerializer),
                                list
                            )
                            seen = seen or 2
                        }

                        else -> throw UnknownFieldException(i)
                    }
                } else {
                    hasMore = false
                }
            }
        }
        compositeDecoder.endStructure(descriptor)
        // For example, input with only "a" gives a mask of 1 and list = null; input with "b"
        // before "a" still gives a mask of 3.
        return StringFieldsGroup(seen, s, list, null)
    }

    override fun serialize(encoder: Encoder, value: StringFieldsGroup) {
        val composite = encoder.beginStructure(descriptor)
        StringFieldsGroup.`write$Self`(value, composite, descriptor)
        composite.endStructure(descriptor)
    }
}
