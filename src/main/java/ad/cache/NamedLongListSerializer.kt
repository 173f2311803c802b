/*
 * Converts NamedLongList to and from two elements: a required String "a", and an optional "b"
 * encoded by LongListSerializer over Long.serializer(). Decoding either reads both elements in
 * order or loops over the indexes the decoder reports. Each element it reads is marked in a bit
 * mask, which is passed to the NamedLongList constructor along with the values and a trailing
 * null. Encoding hands element writing to NamedLongList's write$Self, between beginStructure and
 * endStructure.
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
import tech.jalvalor.core_sdk.core.NamedLongList

object NamedLongListSerializer : GeneratedSerializer<NamedLongList> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.f2", this, 2).apply {
            // Because "a" is marked not optional, the descriptor reports it as required to any
            // format that consults it. "b" may be absent.
            addElement("a", isOptional = false)
            addElement("b", isOptional = true)
        }

    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(String.serializer(), LongListSerializer(Long.serializer()))

    override fun deserialize(decoder: Decoder): NamedLongList {
        val compositeDecoder = decoder.beginStructure(descriptor)
        var s: String? = null
        var longList: LongList? = null
        // Bit mask of the elements that were actually read
        var seen = 0
        if (compositeDecoder.decodeSequentially()) {
            s = compositeDecoder.decodeStringElement(descriptor, 0)
            longList = compositeDecoder.decodeSerializableElement(
                descriptor,
                1,
                LongListSerializer(Long.serializer()),
                null
            )
            // A sequential decoder supplies both elements, so both mask bits are set.
            seen = 3
        } else {
            var hasMore = true
            while (hasMore) {
                val i = compositeDecoder.decodeElementIndex(descriptor)
                if (i != -1) {
                    if (i != 0) {
                        if (i != 1) {
                            throw UnknownFieldException(i)
                        }
                        // The earlier list is passed as the old value, so a repeated "b" is
                        // combined by LongListSerializer and the format.
                        longList = compositeDecoder.decodeSerializableElement(
                            descriptor,
                            1,
                            LongListSerializer(Long.serializer()),
                            longList
                        )
                        seen = seen or 2
                    } else {
                        // A repeated "a" simply overwrites the previous string.
                        s = compositeDecoder.decodeStringElement(descriptor, 0)
                        seen = seen or 1
                    }
                } else {
                    hasMore = false
                }
            }
        }
        compositeDecoder.endStructure(descriptor)
        // For example, input containing only "a" gives a mask of 1 with longList null. Input with
        // neither element gives a mask of 0 with both values null.
        return NamedLongList(seen, s, longList, null)
    }

    override fun serialize(encoder: Encoder, value: NamedLongList) {
        val composite = encoder.beginStructure(descriptor)
        NamedLongList.`write$Self`(value, composite, descriptor)
        composite.endStructure(descriptor)
    }
}
