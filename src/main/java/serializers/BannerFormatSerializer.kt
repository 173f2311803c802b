/*
 * Converts BannerFormat values to and from a kotlinx.serialization structure of two integer
 * elements, "w" at index 0 and "h" at index 1. Decoding either reads both in fixed order or loops
 * over the indexes the format reports, marking each element read in a bit mask that goes to
 * BannerFormat's constructor with the two values. Encoding wraps BannerFormat.write$Self between
 * beginStructure and endStructure. BannerSerializer uses this object for each entry of its format
 * list.
 */
package serializers

import errors.UnknownFieldIndexException
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import tech.jalvalor.cracklertbsdk.core.data.network.model.request.BannerFormat

object BannerFormatSerializer : GeneratedSerializer<BannerFormat> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor(
            "tech.jalvalor.cracklertbsdk.core.data.network.model.request.BannerFormat",
            this,
            2,
        ).apply {
            addElement("w", isOptional = false)
            addElement("h", isOptional = false)
        }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(IntSerializer, IntSerializer)

    override fun deserialize(decoder: Decoder): BannerFormat {
        val structureDecoder = decoder.beginStructure(descriptor)
        var bits = 0
        // Both ints start at 0, so an element absent from the input still yields 0, and only the
        // mask tells it apart from an explicit 0.
        var w = 0
        var h = 0
        if (structureDecoder.decodeSequentially()) {
            w = structureDecoder.decodeIntElement(descriptor = descriptor, index = 0)
            h = structureDecoder.decodeIntElement(descriptor = descriptor, index = 1)
            bits = 0b11
        } else {
            var finished = false
            while (!finished) {
                when (val i = structureDecoder.decodeElementIndex(descriptor)) {
                    // -1 marks the end of the structure
                    -1 -> finished = true
                    0 -> {
                        w = structureDecoder.decodeIntElement(descriptor, i)
                        // Reading "h" alone gives bits 0b10, that is 2; reading both, in either
                        // order, gives 0b11, that is 3, the same mask the sequential path sets.
                        bits = bits or 1
                    }
                    1 -> {
                        h = structureDecoder.decodeIntElement(descriptor, i)
                        bits = bits or 0b10
                    }
                    else -> throw UnknownFieldIndexException(i)
                }
            }
        }
        // Closes the structure opened at the start of deserialize; the begin and end calls must
        // stay paired so the decoder resumes correctly at the enclosing level.
        structureDecoder.endStructure(descriptor)
        return BannerFormat(bits, w, h, null)
    }

    override fun serialize(encoder: Encoder, value: BannerFormat) {
        val structureEncoder = encoder.beginStructure(descriptor)
        BannerFormat.`write$Self`(value, structureEncoder, descriptor)
        structureEncoder.endStructure(descriptor)
    }
}
