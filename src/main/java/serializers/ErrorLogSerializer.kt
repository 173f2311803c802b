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
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import tech.jalvalor.cracklertbsdk.core.data.network.model.request.ErrorLog

/**
 * Reads and writes ErrorLog as a structure of four String elements: bidId, appId, errMsg and
 * dpName, at indices 0 to 3. deserialize collects them either sequentially or through an index
 * loop, tracking which ones arrived in a four-bit mask, and passes that mask with the values to
 * ErrorLog's constructor. serialize delegates to ErrorLog.write$Self inside an opened structure.
 * The companion builds the shared descriptor and the instance.
 */
class ErrorLogSerializer : GeneratedSerializer<ErrorLog> {
    override val descriptor: SerialDescriptor
        get() = ErrorLogSerializer.descriptor

    /**
     * One StringSerializer per element, in the same order as the addElement calls.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            StringSerializer,
            StringSerializer,
            StringSerializer,
            StringSerializer,
        )

    override fun deserialize(decoder: Decoder): ErrorLog {
        val compositeDecoder = decoder.beginStructure(descriptor)
        var bidId: String?
        var appId: String?
        var errMsg: String?
        var dpName: String?
        // Bit mask of the elements that were read
        var seen: Int
        // In sequential mode all four strings arrive in order, so each is read by a fixed index.
        if (compositeDecoder.decodeSequentially()) {
            bidId = compositeDecoder.decodeStringElement(descriptor, 0)
            appId = compositeDecoder.decodeStringElement(descriptor, 1)
            errMsg = compositeDecoder.decodeStringElement(descriptor, 2)
            dpName = compositeDecoder.decodeStringElement(descriptor, 3)
            // 15 = 0b1111 means all four elements were read.
            seen = 15
        } else {
            // Strings that never arrive stay null, and their bits stay clear.
            bidId = null
            appId = null
            errMsg = null
            dpName = null
            seen = 0
            var reading = true
            while (reading) {
                // Each index sets its own bit. For example, input with only errMsg and dpName
                // gives seen = 4 or 8 = 12, with bidId and appId null. Indices above 3 throw
                // UnknownFieldException.
                when (val index = compositeDecoder.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> reading = false
                    0 -> {
                        bidId = compositeDecoder.decodeStringElement(descriptor, 0)
                        seen = seen or 1
                    }
                    1 -> {
                        appId = compositeDecoder.decodeStringElement(descriptor, 1)
                        seen = seen or 2
                    }
                    2 -> {
                        errMsg = compositeDecoder.decodeStringElement(descriptor, 2)
                        seen = seen or 4
                    }
                    3 -> {
                        dpName = compositeDecoder.decodeStringElement(descriptor, 3)
                        seen = seen or 8
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // Closes the structure before ErrorLog is built.
        compositeDecoder.endStructure(descriptor)
        // The mask comes first, the four strings follow in element order, and null is last.
        return ErrorLog(
            seen,
            bidId,
            appId,
            errMsg,
            dpName,
            null,
        )
    }

    /**
     * The structure is opened, filled by ErrorLog.write$Self, then closed.
     */
    override fun serialize(encoder: Encoder, value: ErrorLog) {
        val compositeEncoder = encoder.beginStructure(descriptor)
        ErrorLog.`write$Self`(value, compositeEncoder, descriptor)
        compositeEncoder.endStructure(descriptor)
    }

    companion object {
        @JvmField
        val descriptor: PluginGeneratedSerialDescriptor

        @JvmField
        val instance: ErrorLogSerializer

        init {
            instance = ErrorLogSerializer()
            // The count 4 must match the four addElement calls. Each element is added as not
            // optional, and the element names here equal the property names.
            val serialDescriptor = PluginGeneratedSerialDescriptor("tech.jalvalor.cracklertbsdk.core.data.network.model.request.ErrorLog", instance, 4)
            serialDescriptor.addElement("bidId", false)
            serialDescriptor.addElement("appId", false)
            serialDescriptor.addElement("errMsg", false)
            serialDescriptor.addElement("dpName", false)
            descriptor = serialDescriptor
        }
    }
}
