/*
 * Serializer for ExpiringCache built on a two-element structure: a Long at index 0 and a holder of
 * cached models at index 1. Writing is handed to ExpiringCache's write$Self. Reading works like
 * the InHouseInfo serializer, either sequentially or through an index loop, and builds a two-bit
 * presence mask that is passed to the ExpiringCache constructor.
 */
package ad.cache

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import tech.jalvalor.core_sdk.core.ExpiringCache

internal object ExpiringCacheSerializer : GeneratedSerializer<ExpiringCache> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.h5", this, 2).apply {
            addElement("a", isOptional = true)
            addElement("b", isOptional = true)
        }

    /**
     * Index 1 uses a freshly built CacheModelHolderSerializer wrapping CacheModelSerializer, and
     * deserialize builds the same combination so that both sides agree.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        LongSerializer,
        CacheModelHolderSerializer(CacheModelSerializer),
    )

    override fun serialize(encoder: Encoder, value: ExpiringCache) =
        encoder.encodeStructure(descriptor) {
            ExpiringCache.`write$Self`(value, this, descriptor)
        }

    override fun deserialize(decoder: Decoder) = decoder.decodeStructure(descriptor) {
        var bitMask: Int
        var lastSeen: Long
        var modelList: CacheModelHolder<*>?
        if (decodeSequentially()) {
            // Both bits are set (3) because sequential mode guarantees that both elements are
            // present.
            bitMask = 0b11
            lastSeen = decodeLongElement(descriptor, 0)
            modelList = decodeSerializableElement(
                descriptor,
                1,
                CacheModelHolderSerializer(CacheModelSerializer),
                null
            )
        } else {
            // If element 1 never appears in the input, modelList stays null and the constructor
            // receives null.
            bitMask = 0
            lastSeen = 0
            modelList = null
            loop@ while (true) {
                when (val index = decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break@loop
                    0 -> {
                        lastSeen = decodeLongElement(descriptor, 0).also {
                            bitMask = bitMask or 0b1
                        }
                    }
                    1 -> {
                        // The value decoded so far is passed as the previous value, so a format
                        // that reports index 1 more than once can merge into it instead of
                        // starting fresh; the sequential branch passes null because it reads the
                        // element once.
                        val modelListTemp: CacheModelHolder<*> = decodeSerializableElement(
                            descriptor,
                            1,
                            CacheModelHolderSerializer(CacheModelSerializer),
                            modelList
                        )
                        modelList = modelListTemp.also {
                            bitMask = bitMask or 0b10
                        }
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        ExpiringCache(
            bitMask,
            lastSeen,
            modelList,
            null,
        )
    }
}
