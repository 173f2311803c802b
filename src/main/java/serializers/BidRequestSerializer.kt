/*
 * Converts BidRequest values to and from a structure of nine elements: five nested objects
 * (device, user, app, imp, regs), each handled by its own serializer, then a boolean, two strings
 * and an integer. Decoding either reads all nine in descriptor order or loops over the indexes the
 * format reports, storing each value and setting its bit in a nine-bit mask. It then calls
 * BidRequest's constructor with the mask and the values. Encoding delegates element writing to
 * BidRequest.write$Self between beginStructure and endStructure. Each element's index must agree
 * across the descriptor, childSerializers, the sequential reads and the when branches, since a
 * shift in one would send values to the wrong field or the wrong serializer.
 */
package serializers

import errors.UnknownFieldIndexException
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import tech.jalvalor.cracklertbsdk.core.data.network.model.request.App
import tech.jalvalor.cracklertbsdk.core.data.network.model.request.BidRequest
import tech.jalvalor.cracklertbsdk.core.data.network.model.request.Device
import tech.jalvalor.cracklertbsdk.core.data.network.model.request.Impression
import tech.jalvalor.cracklertbsdk.core.data.network.model.request.Regulation
import tech.jalvalor.cracklertbsdk.core.data.network.model.request.User

object BidRequestSerializer : GeneratedSerializer<BidRequest> {
    /**
     * Index order here runs from device at 0 to tmax at 8, and the count 9 passed above must equal
     * the number of addElement calls.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor(
            "tech.jalvalor.cracklertbsdk.core.data.network.model.request.BidRequest",
            this,
            9,
        ).apply {
            addElement("device", isOptional = false)
            addElement("user", isOptional = false)
            addElement("app", isOptional = false)
            addElement("imp", isOptional = false)
            addElement("regs", isOptional = false)
            addElement("omidFlag", isOptional = false)
            addElement("omidpv", isOptional = false)
            addElement("cur", isOptional = false)
            addElement("tmax", isOptional = false)
        }

    /**
     * Entry i serializes element i, so AppSerializer at position 2 handles "app" and IntSerializer
     * at position 8 handles "tmax".
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            DeviceSerializer,
            UserSerializer,
            AppSerializer,
            ImpressionSerializer,
            RegulationSerializer,
            BooleanSerializer,
            StringSerializer,
            StringSerializer,
            IntSerializer,
        )

    override fun deserialize(decoder: Decoder): BidRequest {
        val structureDecoder = decoder.beginStructure(descriptor)
        var bits = 0
        // Nested objects and strings start as null, and omidFlag and tmax start as false and 0, so
        // an element missing from the input keeps its start value and only the mask shows the
        // absence.
        var device: Device? = null
        var user: User? = null
        var app: App? = null
        var imp: Impression? = null
        var regs: Regulation? = null
        var omidFlag = false
        var omidpv: String? = null
        var cur: String? = null
        var tmax = 0
        // Fixed-order formats supply every element, so each is read by its known index with
        // previousValue null, and the mask is set to all nine bits, 0b111111111, that is 511.
        if (structureDecoder.decodeSequentially()) {
            device =
                structureDecoder.decodeSerializableElement(
                    descriptor = descriptor,
                    index = 0,
                    deserializer = DeviceSerializer,
                    previousValue = null,
                )
            user =
                structureDecoder.decodeSerializableElement(
                    descriptor = descriptor,
                    index = 1,
                    deserializer = UserSerializer,
                    previousValue = null,
                )
            app =
                structureDecoder.decodeSerializableElement(
                    descriptor = descriptor,
                    index = 2,
                    deserializer = AppSerializer,
                    previousValue = null,
                )
            imp =
                structureDecoder.decodeSerializableElement(
                    descriptor = descriptor,
                    index = 3,
                    deserializer = ImpressionSerializer,
                    previousValue = null,
                )
            regs =
                structureDecoder.decodeSerializableElement(
                    descriptor = descriptor,
                    index = 4,
                    deserializer = RegulationSerializer,
                    previousValue = null,
                )
            omidFlag = structureDecoder.decodeBooleanElement(descriptor = descriptor, index = 5)
            omidpv = structureDecoder.decodeStringElement(descriptor = descriptor, index = 6)
            cur = structureDecoder.decodeStringElement(descriptor = descriptor, index = 7)
            tmax = structureDecoder.decodeIntElement(descriptor = descriptor, index = 8)
            bits = 0b111111111
        } else {
            var finished = false
            while (!finished) {
                // decodeElementIndex yields the index of the next element present, in input order,
                // and the when sends it to the matching field; an index outside 0 to 8 throws
                // UnknownFieldIndexException.
                when (val i = structureDecoder.decodeElementIndex(descriptor)) {
                    // -1 marks the end of the structure
                    -1 -> finished = true
                    0 -> {
                        // If "device" repeats, the object read before is passed as previousValue;
                        // what the decoder does with it depends on the format.
                        device =
                            structureDecoder.decodeSerializableElement(
                                descriptor = descriptor,
                                index = i,
                                deserializer = DeviceSerializer,
                                previousValue = device,
                            )
                        bits = bits or 1
                    }
                    1 -> {
                        user =
                            structureDecoder.decodeSerializableElement(
                                descriptor = descriptor,
                                index = i,
                                deserializer = UserSerializer,
                                previousValue = user,
                            )
                        bits = bits or 0b10
                    }
                    2 -> {
                        app =
                            structureDecoder.decodeSerializableElement(
                                descriptor = descriptor,
                                index = i,
                                deserializer = AppSerializer,
                                previousValue = app,
                            )
                        bits = bits or 0b100
                    }
                    3 -> {
                        imp =
                            structureDecoder.decodeSerializableElement(
                                descriptor = descriptor,
                                index = i,
                                deserializer = ImpressionSerializer,
                                previousValue = imp,
                            )
                        bits = bits or 0b1000
                    }
                    4 -> {
                        regs =
                            structureDecoder.decodeSerializableElement(
                                descriptor = descriptor,
                                index = i,
                                deserializer = RegulationSerializer,
                                previousValue = regs,
                            )
                        bits = bits or 0b10000
                    }
                    5 -> {
                        // Bit positions match indexes, so omidFlag at index 5 sets 1 shl 5, that
                        // is 32.
                        omidFlag = structureDecoder.decodeBooleanElement(descriptor, i)
                        bits = bits or 0b100000
                    }
                    6 -> {
                        omidpv = structureDecoder.decodeStringElement(descriptor, i)
                        bits = bits or 0b1000000
                    }
                    7 -> {
                        cur = structureDecoder.decodeStringElement(descriptor, i)
                        bits = bits or 0b10000000
                    }
                    8 -> {
                        tmax = structureDecoder.decodeIntElement(descriptor, i)
                        // tmax at index 8 sets 256; input holding only "device" and "tmax" ends
                        // with bits 1 or 256, that is 257, and the other seven fields keep their
                        // start values.
                        bits = bits or 0b100000000
                    }
                    else -> throw UnknownFieldIndexException(i)
                }
            }
        }
        // Runs only after the decoder has reported the end of the structure; the mask, the values
        // in descriptor order and a trailing null then go to the constructor.
        structureDecoder.endStructure(descriptor)
        return BidRequest(
            bits,
            device,
            user,
            app,
            imp,
            regs,
            omidFlag,
            omidpv,
            cur,
            tmax,
            null,
        )
    }

    /**
     * No per-element logic lives here; the element writes are left to BidRequest.write$Self, which
     * receives this descriptor and the open structure encoder.
     */
    override fun serialize(encoder: Encoder, value: BidRequest) {
        val structureEncoder = encoder.beginStructure(descriptor)
        BidRequest.`write$Self`(value, structureEncoder, descriptor)
        structureEncoder.endStructure(descriptor)
    }
}
