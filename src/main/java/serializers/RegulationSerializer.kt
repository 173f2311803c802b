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
import tech.jalvalor.cracklertbsdk.core.data.network.model.request.Regulation

/**
 * Serializes Regulation as two Int elements, coppa and gdpr, followed by two String elements, gpp
 * and us_privacy. deserialize reads them sequentially or by reported index, keeps a four-bit mask
 * of what was read, and passes the mask and values to Regulation's constructor. serialize
 * delegates to Regulation.write$Self inside the structure. The companion supplies the single
 * descriptor and instance.
 */
class RegulationSerializer : GeneratedSerializer<Regulation> {
    override val descriptor: SerialDescriptor
        get() = RegulationSerializer.descriptor

    /**
     * Indices 0 and 1 are Int and indices 2 and 3 are String, in the order the elements are added.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            IntSerializer,
            IntSerializer,
            StringSerializer,
            StringSerializer,
        )

    override fun deserialize(decoder: Decoder): Regulation {
        val compositeDecoder = decoder.beginStructure(descriptor)
        var coppa: Int
        var gdpr: Int
        var gpp: String?
        var usPrivacy: String?
        // Bit mask of the elements that were read
        var seen: Int
        // Sequential mode delivers all four elements in index order.
        if (compositeDecoder.decodeSequentially()) {
            coppa = compositeDecoder.decodeIntElement(descriptor, 0)
            gdpr = compositeDecoder.decodeIntElement(descriptor, 1)
            gpp = compositeDecoder.decodeStringElement(descriptor, 2)
            usPrivacy = compositeDecoder.decodeStringElement(descriptor, 3)
            // 15 = 0b1111: every element was read.
            seen = 15
        } else {
            // The order of these defaults does not matter. Each local just needs a value before
            // the loop, and absent Ints stay 0 with their bits clear.
            usPrivacy = null
            gpp = null
            coppa = 0
            gdpr = 0
            seen = 0
            var reading = true
            while (reading) {
                // For example, input holding only gdpr and us_privacy gives seen = 2 or 8 = 10,
                // with coppa 0 and gpp null. Any index above 3 throws UnknownFieldException.
                when (val index = compositeDecoder.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> reading = false
                    0 -> {
                        coppa = compositeDecoder.decodeIntElement(descriptor, 0)
                        seen = seen or 1
                    }
                    1 -> {
                        gdpr = compositeDecoder.decodeIntElement(descriptor, 1)
                        seen = seen or 2
                    }
                    2 -> {
                        gpp = compositeDecoder.decodeStringElement(descriptor, 2)
                        seen = seen or 4
                    }
                    3 -> {
                        usPrivacy = compositeDecoder.decodeStringElement(descriptor, 3)
                        seen = seen or 8
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        compositeDecoder.endStructure(descriptor)
        // The mask comes first, then the four values in element order, then null.
        return Regulation(
            seen,
            coppa,
            gdpr,
            gpp,
            usPrivacy,
            null,
        )
    }

    override fun serialize(encoder: Encoder, value: Regulation) {
        val compositeEncoder = encoder.beginStructure(descriptor)
        Regulation.`write$Self`(value, compositeEncoder, descriptor)
        compositeEncoder.endStructure(descriptor)
    }

    companion object {
        @JvmField
        val descriptor: PluginGeneratedSerialDescriptor

        @JvmField
        val instance: RegulationSerializer

        init {
            instance = RegulationSerializer()
            val serialDescriptor = PluginGeneratedSerialDescriptor("tech.jalvalor.cracklertbsdk.core.data.network.model.request.Regulation", instance, 4)
            serialDescriptor.addElement("coppa", false)
            serialDescriptor.addElement("gdpr", false)
            serialDescriptor.addElement("gpp", false)
            // The key us_privacy differs from the property name usPrivacy. The element is not
            // optional.
            serialDescriptor.addElement("us_privacy", false)
            descriptor = serialDescriptor
        }
    }
}
