/*
 * Converts Banner values to and from a structure of three elements: the integers "w" and "h", and
 * a list "format" whose entries are each handled by BannerFormatSerializer through
 * ArrayListSerializer. Decoding follows the same two paths as the other serializers here, fixed
 * order or an index-driven loop, and builds a three-bit mask of the elements read before calling
 * Banner's constructor. Encoding delegates the element writes to Banner.write$Self inside one
 * structure. The list serializer is named in childSerializers and in both decode paths, so
 * changing the entry type means changing all three places.
 */
package serializers

import errors.UnknownFieldIndexException
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.ArrayListSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import tech.jalvalor.cracklertbsdk.core.data.network.model.request.Banner
import tech.jalvalor.cracklertbsdk.core.data.network.model.request.BannerFormat

object BannerSerializer : GeneratedSerializer<Banner> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor(
            "tech.jalvalor.cracklertbsdk.core.data.network.model.request.Banner",
            this,
            3,
        ).apply {
            addElement("w", isOptional = false)
            addElement("h", isOptional = false)
            addElement("format", isOptional = false)
        }

    /**
     * Positions match the descriptor indexes: 0 and 1 are ints, and 2 is the list of BannerFormat
     * entries.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(IntSerializer, IntSerializer, ArrayListSerializer(BannerFormatSerializer))

    override fun deserialize(decoder: Decoder): Banner {
        val structureDecoder = decoder.beginStructure(descriptor)
        var bits = 0
        var w = 0
        var h = 0
        // format stays null if the input has no "format" element, unlike w and h, which fall back
        // to 0.
        var format: List<BannerFormat>? = null
        if (structureDecoder.decodeSequentially()) {
            w = structureDecoder.decodeIntElement(descriptor = descriptor, index = 0)
            h = structureDecoder.decodeIntElement(descriptor = descriptor, index = 1)
            format =
                structureDecoder.decodeSerializableElement(
                    descriptor = descriptor,
                    index = 2,
                    deserializer = ArrayListSerializer(BannerFormatSerializer),
                    previousValue = null,
                )
            // All three elements read gives 0b111, that is 7.
            bits = 0b111
        } else {
            var finished = false
            while (!finished) {
                when (val i = structureDecoder.decodeElementIndex(descriptor)) {
                    // -1 marks the end of the structure
                    -1 -> finished = true
                    0 -> {
                        w = structureDecoder.decodeIntElement(descriptor, i)
                        bits = bits or 1
                    }
                    1 -> {
                        h = structureDecoder.decodeIntElement(descriptor, i)
                        bits = bits or 0b10
                    }
                    2 -> {
                        // If "format" appears more than once, the list read earlier is handed to
                        // the decoder as previousValue; whether it is merged into or replaced
                        // depends on the format.
                        format =
                            structureDecoder.decodeSerializableElement(
                                descriptor = descriptor,
                                index = i,
                                deserializer = ArrayListSerializer(BannerFormatSerializer),
                                previousValue = format,
                            )
                        // For example, w and format present but h missing gives 0b101, that is 5,
                        // with h left at 0.
                        bits = bits or 0b100
                    }
                    else -> throw UnknownFieldIndexException(i)
                }
            }
        }
        structureDecoder.endStructure(descriptor)
        return Banner(bits, w, h, format, null)
    }

    override fun serialize(encoder: Encoder, value: Banner) {
        val structureEncoder = encoder.beginStructure(descriptor)
        Banner.`write$Self`(value, structureEncoder, descriptor)
        structureEncoder.endStructure(descriptor)
    }
}
