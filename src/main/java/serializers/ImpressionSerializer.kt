// The built-in primitive serializers and the generated descriptor are internal to kotlinx.serialization.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package serializers

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.DoubleSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import tech.jalvalor.cracklertbsdk.core.data.network.model.request.Banner
import tech.jalvalor.cracklertbsdk.core.data.network.model.request.Impression

/**
 * Converts Impression to and from a six-element structure in which banner, at index 1, is nullable
 * and is the only element flagged optional. deserialize reads the elements in order or through an
 * index loop, sets a bit for each one read, and builds Impression from the mask and values.
 * serialize delegates to Impression.write$Self between opening and closing the structure. The
 * companion object builds and keeps the shared descriptor and instance.
 */
class ImpressionSerializer : GeneratedSerializer<Impression> {
    override val descriptor: SerialDescriptor
        get() = ImpressionSerializer.descriptor

    /**
     * BannerSerializer.INSTANCE.nullable lets index 1 carry an explicit null. The other elements
     * are non-null Strings and one Double.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            StringSerializer,
            BannerSerializer.INSTANCE.nullable,
            StringSerializer,
            DoubleSerializer,
            StringSerializer,
            StringSerializer,
        )

    override fun deserialize(decoder: Decoder): Impression {
        val compositeDecoder = decoder.beginStructure(descriptor)
        // Unlike the other locals, id is not assigned before the loop in the else branch. This
        // initializer gives it null when element 0 never arrives.
        var id: String? = null
        var banner: Banner?
        var tagId: String?
        var bidFloor: Double
        var bidFloorCur: String?
        var displayManagerVer: String?
        // Bit mask of the elements that were read
        var seen: Int
        // In sequential mode all six elements are present and in order.
        if (compositeDecoder.decodeSequentially()) {
            id = compositeDecoder.decodeStringElement(descriptor, 0)
            // decodeNullableSerializableElement accepts a null banner from the input as well as a
            // Banner structure.
            banner =
                compositeDecoder.decodeNullableSerializableElement(
                    descriptor,
                    1,
                    BannerSerializer.INSTANCE,
                    null,
                )
            tagId = compositeDecoder.decodeStringElement(descriptor, 2)
            bidFloor = compositeDecoder.decodeDoubleElement(descriptor, 3)
            bidFloorCur = compositeDecoder.decodeStringElement(descriptor, 4)
            displayManagerVer = compositeDecoder.decodeStringElement(descriptor, 5)
            // 63 = 0b111111: bits 0 to 5 for the six elements.
            seen = 63
        } else {
            // bidFloor defaults to 0.0 and its bit 3 stays clear, so a missing bidfloor is
            // distinguishable from one read as 0.0.
            bidFloor = 0.0
            seen = 0
            banner = null
            tagId = null
            bidFloorCur = null
            displayManagerVer = null
            var reading = true
            while (reading) {
                when (val index = compositeDecoder.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> reading = false
                    0 -> {
                        id = compositeDecoder.decodeStringElement(descriptor, 0)
                        seen = seen or 1
                    }
                    1 -> {
                        // If banner is read and decodes to null, bit 1 is still set. The bit shows
                        // that the element appeared, not that it held a value.
                        banner = compositeDecoder.decodeNullableSerializableElement(
                            descriptor,
                            1,
                            BannerSerializer.INSTANCE,
                            banner,
                        )
                        seen = seen or 2
                    }
                    2 -> {
                        tagId = compositeDecoder.decodeStringElement(descriptor, 2)
                        seen = seen or 4
                    }
                    3 -> {
                        // This is the only Double element, matching DoubleSerializer at index 3.
                        // An unknown index throws UnknownFieldException.
                        bidFloor = compositeDecoder.decodeDoubleElement(descriptor, 3)
                        seen = seen or 8
                    }
                    4 -> {
                        bidFloorCur = compositeDecoder.decodeStringElement(descriptor, 4)
                        seen = seen or 16
                    }
                    5 -> {
                        displayManagerVer = compositeDecoder.decodeStringElement(descriptor, 5)
                        seen = seen or 32
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        compositeDecoder.endStructure(descriptor)
        // The mask comes first, then the six values in element order, then null.
        return Impression(
            seen,
            id,
            banner,
            tagId,
            bidFloor,
            bidFloorCur,
            displayManagerVer,
            null,
        )
    }

    override fun serialize(encoder: Encoder, value: Impression) {
        val compositeEncoder = encoder.beginStructure(descriptor)
        Impression.`write$Self`(value, compositeEncoder, descriptor)
        compositeEncoder.endStructure(descriptor)
    }

    companion object {
        @JvmField
        val descriptor: PluginGeneratedSerialDescriptor

        @JvmField
        val instance: ImpressionSerializer

        init {
            instance = ImpressionSerializer()
            val serialDescriptor = PluginGeneratedSerialDescriptor("tech.jalvalor.cracklertbsdk.core.data.network.model.request.Impression", instance, 6)
            serialDescriptor.addElement("id", false)
            // true marks banner as optional, the only such element in this descriptor. The other
            // keys are lowercase forms such as tagid and bidfloorcur.
            serialDescriptor.addElement("banner", true)
            serialDescriptor.addElement("tagid", false)
            serialDescriptor.addElement("bidfloor", false)
            serialDescriptor.addElement("bidfloorcur", false)
            serialDescriptor.addElement("displaymanagerver", false)
            descriptor = serialDescriptor
        }
    }
}
