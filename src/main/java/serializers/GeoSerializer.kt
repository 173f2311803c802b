// The built-in primitive serializers and the generated descriptor are internal to kotlinx.serialization.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package serializers

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import tech.jalvalor.cracklertbsdk.core.data.network.model.request.Geo

/**
 * Serializes Geo as two elements: country, a String at index 0, and utcoffset, an Int at index 1.
 * deserialize reads them in order or by reported index, notes each one read in a two-bit mask, and
 * builds Geo from the mask and values. serialize hands the work to Geo.write$Self between
 * beginStructure and endStructure. The companion holds the one descriptor and instance.
 */
class GeoSerializer : GeneratedSerializer<Geo> {
    override val descriptor: SerialDescriptor
        get() = GeoSerializer.descriptor

    /**
     * Index 0 is the String and index 1 is the Int, matching the decode calls and addElement
     * order.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(StringSerializer, IntSerializer)

    override fun deserialize(decoder: Decoder): Geo {
        val compositeDecoder = decoder.beginStructure(descriptor)
        var country: String?
        var utcOffset: Int
        // Bit mask of the elements that were read
        var seen: Int
        // Sequential mode guarantees both elements in order, so no index loop is needed.
        if (compositeDecoder.decodeSequentially()) {
            country = compositeDecoder.decodeStringElement(descriptor, 0)
            utcOffset = compositeDecoder.decodeIntElement(descriptor, 1)
            // 3 = 0b11: both elements were read.
            seen = 3
        } else {
            country = null
            // Without a utcoffset element the offset stays 0 with bit 1 clear, which separates an
            // absent offset from one read as 0.
            utcOffset = 0
            seen = 0
            var reading = true
            while (reading) {
                // For example, input holding only utcoffset reaches case 1 alone, leaving seen = 2
                // and country null. Any index other than 0 or 1 throws UnknownFieldException.
                when (val index = compositeDecoder.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> reading = false
                    0 -> {
                        country = compositeDecoder.decodeStringElement(descriptor, 0)
                        seen = seen or 1
                    }
                    1 -> {
                        utcOffset = compositeDecoder.decodeIntElement(descriptor, 1)
                        seen = seen or 2
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        compositeDecoder.endStructure(descriptor)
        // The mask comes first, then country and utcOffset, then null.
        return Geo(
            seen,
            country,
            utcOffset,
            null,
        )
    }

    override fun serialize(encoder: Encoder, value: Geo) {
        val compositeEncoder = encoder.beginStructure(descriptor)
        Geo.`write$Self`(value, compositeEncoder, descriptor)
        compositeEncoder.endStructure(descriptor)
    }

    companion object {
        @JvmField
        val descriptor: PluginGeneratedSerialDescriptor

        @JvmField
        val instance: GeoSerializer

        init {
            instance = GeoSerializer()
            val serialDescriptor = PluginGeneratedSerialDescriptor("tech.jalvalor.cracklertbsdk.core.data.network.model.request.Geo", instance, 2)
            serialDescriptor.addElement("country", false)
            // The key is utcoffset, not utcOffset. Both elements are marked as not optional.
            serialDescriptor.addElement("utcoffset", false)
            descriptor = serialDescriptor
        }
    }
}
