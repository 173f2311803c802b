/*
 * Hand-written kotlinx.serialization serializer that turns a fifteen-element structure into an
 * InHouseInfo and back. Encoding is handed entirely to InHouseInfo's write$Self, while decoding is
 * done here. It reads in fixed order when the format allows sequential decoding, and otherwise
 * loops over the element indexes the decoder reports. Each decoded element sets one bit in a mask,
 * and the mask is passed to the InHouseInfo constructor together with the values. The descriptor,
 * childSerializers and both decode branches share one index-to-type mapping, so they must be
 * changed together.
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
import kotlinx.serialization.internal.DoubleSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import tech.jalvalor.core_sdk.core.InHouseInfo

internal object CacheRecordSerializer : GeneratedSerializer<InHouseInfo> {
    /**
     * Declares fifteen elements with one-letter names, all optional, so a format may omit any of
     * them; the decode branches below switch on element index, not on name.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.h4", this, 15).apply {
            addElement("a", isOptional = true)
            addElement("b", isOptional = true)
            addElement("c", isOptional = true)
            addElement("d", isOptional = true)
            addElement("e", isOptional = true)
            addElement("f", isOptional = true)
            addElement("g", isOptional = true)
            addElement("h", isOptional = true)
            addElement("i", isOptional = true)
            addElement("j", isOptional = true)
            addElement("k", isOptional = true)
            addElement("l", isOptional = true)
            addElement("m", isOptional = true)
            addElement("n", isOptional = true)
            addElement("o", isOptional = true)
        }

    /**
     * Types by element index, in descriptor order: 0-5 String, 6-7 Int, 8-9 Long, 10 Double, 11-13
     * String, 14 Int. Each must match the decodeXxxElement call used for the same index in
     * deserialize.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        StringSerializer,
        StringSerializer,
        StringSerializer,
        StringSerializer,
        StringSerializer,
        StringSerializer,
        IntSerializer,
        IntSerializer,
        LongSerializer,
        LongSerializer,
        DoubleSerializer,
        StringSerializer,
        StringSerializer,
        StringSerializer,
        IntSerializer,
    )

    override fun serialize(encoder: Encoder, value: InHouseInfo) =
        encoder.encodeStructure(descriptor) {
            // write$Self decides which elements are written and in what order, so its output must
            // stay compatible with the indexes this object decodes.
            InHouseInfo.`write$Self`(value, this, descriptor)
        }

    override fun deserialize(decoder: Decoder) =
        decoder.decodeStructure(descriptor) {
            // Declared as vals without initialisers so the compiler checks that each branch below
            // assigns every one of them exactly once.
            val clickUrl: String?
            val campaignId: String?
            val adGroupId: String?
            val adId: String?
            val creativeId: String?
            val adJobId: String?
            val expiryTimeInMillis: Int
            val impressionToClickTimeLimitInMillis: Int
            val planId: Long
            val contractId: Long
            val timeInMillis: Double
            val creativeKey: String?
            val trackingKey: String?
            val studyId: String?
            val dspViewabilityPer: Int

            // Bit i records that element i was present in the input; for example, input carrying
            // only elements 0 and 6 leaves the mask at 0b1000001, which is 65.
            var bitMask = 0
            // When decodeSequentially returns true, the decoder promises every element in index
            // order, so each one is read directly and decodeElementIndex is never called.
            if (decodeSequentially()) { // sequential decoding protocol
                clickUrl = decodeStringElement(descriptor, 0)
                campaignId = decodeStringElement(descriptor, 1)
                adGroupId = decodeStringElement(descriptor, 2)
                adId = decodeStringElement(descriptor, 3)
                creativeId = decodeStringElement(descriptor, 4)
                adJobId = decodeStringElement(descriptor, 5)
                expiryTimeInMillis = decodeIntElement(descriptor, 6)
                impressionToClickTimeLimitInMillis = decodeIntElement(descriptor, 7)
                planId = decodeLongElement(descriptor, 8)
                contractId = decodeLongElement(descriptor, 9)
                timeInMillis = decodeDoubleElement(descriptor, 10)
                creativeKey = decodeStringElement(descriptor, 11)
                trackingKey = decodeStringElement(descriptor, 12)
                studyId = decodeStringElement(descriptor, 13)
                dspViewabilityPer = decodeIntElement(descriptor, 14)
                // All fifteen low bits are set (32767) because sequential decoding reads every
                // element.
                bitMask = 0b111111111111111
            } else {
                // Starting values for elements that never appear in the input: null for strings
                // and zero for numbers; these are what InHouseInfo receives for absent elements.
                var clickUrlTemp: String? = null
                var campaignIdTemp: String? = null
                var adGroupIdTemp: String? = null
                var adIdTemp: String? = null
                var creativeIdTemp: String? = null
                var adJobIdTemp: String? = null
                var expiryTimeInMillisTemp = 0
                var impressionToClickTimeLimitInMillisTemp: Int = 0
                var planIdTemp = 0L
                var contractIdTemp = 0L
                var timeInMillisTemp = 0.0
                var creativeKeyTemp: String? = null
                var trackingKeyTemp: String? = null
                var studyIdTemp: String? = null
                var dspViewabilityPerTemp = 0

                // Reads elements in whatever order the format reports them until DECODE_DONE. If
                // an index repeats, the later value overwrites the earlier one and its bit simply
                // stays set.
                loop@ while (true) {
                    // Any index outside 0..14 ends decoding with UnknownFieldException.
                    when (val index = decodeElementIndex(descriptor)) {
                        CompositeDecoder.DECODE_DONE -> break@loop
                        0 -> {
                            clickUrlTemp = decodeStringElement(descriptor, 0)
                            bitMask = bitMask or 0b1
                        }
                        1 -> {
                            campaignIdTemp = decodeStringElement(descriptor, 1)
                            bitMask = bitMask or 0b10
                        }
                        2 -> {
                            adGroupIdTemp = decodeStringElement(descriptor, 2)
                            bitMask = bitMask or 0b100
                        }
                        3 -> {
                            adIdTemp = decodeStringElement(descriptor, 3)
                            bitMask = bitMask or 0b1000
                        }
                        4 -> {
                            creativeIdTemp = decodeStringElement(descriptor, 4)
                            bitMask = bitMask or 0b10000
                        }
                        5 -> {
                            adJobIdTemp = decodeStringElement(descriptor, 5)
                            bitMask = bitMask or 0b100000
                        }
                        6 -> {
                            expiryTimeInMillisTemp = decodeIntElement(descriptor, 6)
                            bitMask = bitMask or 0b1000000
                        }
                        7 -> {
                            impressionToClickTimeLimitInMillisTemp = decodeIntElement(descriptor, 7)
                            bitMask = bitMask or 0b10000000
                        }
                        8 -> {
                            planIdTemp = decodeLongElement(descriptor, 8)
                            bitMask = bitMask or 0b100000000
                        }
                        9 -> {
                            contractIdTemp = decodeLongElement(descriptor, 9)
                            bitMask = bitMask or 0b1000000000
                        }
                        10 -> {
                            timeInMillisTemp = decodeDoubleElement(descriptor, 10)
                            bitMask = bitMask or 0b10000000000
                        }
                        11 -> {
                            creativeKeyTemp = decodeStringElement(descriptor, 11)
                            bitMask = bitMask or 0b100000000000
                        }
                        12 -> {
                            trackingKeyTemp = decodeStringElement(descriptor, 12)
                            bitMask = bitMask or 0b1000000000000
                        }
                        13 -> {
                            studyIdTemp = decodeStringElement(descriptor, 13)
                            bitMask = bitMask or 0b10000000000000
                        }
                        14 -> {
                            dspViewabilityPerTemp = decodeIntElement(descriptor, 14)
                            bitMask = bitMask or 0b100000000000000
                        }
                        else -> throw UnknownFieldException(index)
                    }
                }

                // Copies the loop results into the vals so both branches end with the same set of
                // definitely assigned values.
                clickUrl = clickUrlTemp
                campaignId = campaignIdTemp
                adGroupId = adGroupIdTemp
                adId = adIdTemp
                creativeId = creativeIdTemp
                adJobId = adJobIdTemp
                expiryTimeInMillis = expiryTimeInMillisTemp
                impressionToClickTimeLimitInMillis = impressionToClickTimeLimitInMillisTemp
                planId = planIdTemp
                contractId = contractIdTemp
                timeInMillis = timeInMillisTemp
                creativeKey = creativeKeyTemp
                trackingKey = trackingKeyTemp
                studyId = studyIdTemp
                dspViewabilityPer = dspViewabilityPerTemp
            }
            // The mask goes in as the first argument and null as the last, matching the shape of
            // the plugin-generated deserialization constructor, which takes the seen-element mask
            // ahead of the values and a marker parameter at the end.
            InHouseInfo(
                bitMask,
                clickUrl,
                campaignId,
                adGroupId,
                adId,
                creativeId,
                adJobId,
                expiryTimeInMillis,
                impressionToClickTimeLimitInMillis,
                planId,
                contractId,
                timeInMillis,
                creativeKey,
                trackingKey,
                studyId,
                dspViewabilityPer,
                null
            )
        }
}
