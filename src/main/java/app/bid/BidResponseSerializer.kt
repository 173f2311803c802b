/*
 * Converts BidResponse to and from any kotlinx.serialization format with a hand-built descriptor
 * of 17 elements. deserialize reads the fields either in one fixed pass or by asking the decoder
 * for each next index. It records every field it reads in a bitmask and passes that mask, with the
 * values, to the BidResponse constructor. serialize hands the writing to BidResponse.write$Self.
 * The element order in the descriptor, the order of childSerializers and the indices used in
 * deserialize must all match, because each one refers to a field only by its position.
 */
package app.bid

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.DoubleSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectSerializer

import tech.jalvalor.cracklertbsdk.core.data.network.model.response.BidResponse

object BidResponseSerializer : GeneratedSerializer<BidResponse> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("tech.jalvalor.cracklertbsdk.core.data.network.model.response.BidResponse", this, 17).apply {
            // The second argument marks whether an element is optional. Every element is required
            // except custom_params.
            addElement("winner_price", false)
            addElement("winner_ad_markup", false)
            addElement("winner_curr", false)
            addElement("winner_demand_partner", false)
            addElement("creative_width", false)
            addElement("creative_height", false)
            addElement("click_url", false)
            addElement("imp_url", false)
            addElement("q1_url", false)
            addElement("q2_url", false)
            addElement("q3_url", false)
            addElement("q4_url", false)
            addElement("exp_time", false)
            addElement("log_flag", false)
            addElement("rwd_url", false)
            addElement("viewability_url", false)
            // This is the only optional element, so input without custom_params can still be
            // decoded and the field stays null.
            addElement("custom_params", true)
        }

    /**
     * Position i gives the serializer for element i: a double at 0, ints at 4, 5, 12 and 13, a
     * nullable JsonObject at 16, and strings for the rest.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            DoubleSerializer,
            StringSerializer,
            StringSerializer,
            StringSerializer,
            IntSerializer,
            IntSerializer,
            StringSerializer,
            StringSerializer,
            StringSerializer,
            StringSerializer,
            StringSerializer,
            StringSerializer,
            IntSerializer,
            IntSerializer,
            StringSerializer,
            StringSerializer,
            JsonObjectSerializer.nullable
        )

    override fun deserialize(decoder: Decoder): BidResponse {
        val descriptor = descriptor
        val beginStructure = decoder.beginStructure(descriptor)
        // These start values remain when a field is absent from the input, so a missing exp_time
        // leaves expTime at 0 and a missing click_url leaves clickUrl null.
        var winnerPrice = 0.0
        var winnerAdMarkup: String? = null
        var winnerCurr: String? = null
        var winnerDemandPartner: String? = null
        var creativeWidth = 0
        var creativeHeight = 0
        var clickUrl: String? = null
        var impUrl: String? = null
        var q1Url: String? = null
        var q2Url: String? = null
        var q3Url: String? = null
        var q4Url: String? = null
        var expTime = 0
        var logFlag = 0
        var rwdUrl: String? = null
        var viewabilityUrl: String? = null
        var customParams: JsonObject? = null
        // bit i is set once field i has been read
        var seen = 0
        
        // When the decoder reports sequential decoding, it supplies every element in descriptor
        // order. All 17 are then read in a single pass, with no index checks.
        if (beginStructure.decodeSequentially()) {
            winnerPrice = beginStructure.decodeDoubleElement(descriptor, 0)
            winnerAdMarkup = beginStructure.decodeStringElement(descriptor, 1)
            winnerCurr = beginStructure.decodeStringElement(descriptor, 2)
            winnerDemandPartner = beginStructure.decodeStringElement(descriptor, 3)
            creativeWidth = beginStructure.decodeIntElement(descriptor, 4)
            creativeHeight = beginStructure.decodeIntElement(descriptor, 5)
            clickUrl = beginStructure.decodeStringElement(descriptor, 6)
            impUrl = beginStructure.decodeStringElement(descriptor, 7)
            q1Url = beginStructure.decodeStringElement(descriptor, 8)
            q2Url = beginStructure.decodeStringElement(descriptor, 9)
            q3Url = beginStructure.decodeStringElement(descriptor, 10)
            q4Url = beginStructure.decodeStringElement(descriptor, 11)
            expTime = beginStructure.decodeIntElement(descriptor, 12)
            logFlag = beginStructure.decodeIntElement(descriptor, 13)
            rwdUrl = beginStructure.decodeStringElement(descriptor, 14)
            viewabilityUrl = beginStructure.decodeStringElement(descriptor, 15)
            customParams = beginStructure.decodeNullableSerializableElement(descriptor, 16, JsonObjectSerializer, null)
            // All 17 low bits are set here, since 2^17 - 1 = 0x1FFFF = 131071, which records that
            // every field was read.
            seen = 0x1FFFF
        } else {
            var decoding = true
            while (decoding) {
                // decodeElementIndex returns the position of the next field present in the input,
                // or -1 once the object ends. An index it does not know goes to the else branch,
                // which throws UnknownFieldException. If a key appears twice, the later value
                // overwrites the earlier one and its bit stays set.
                when (val index = beginStructure.decodeElementIndex(descriptor)) {
                    -1 -> decoding = false
                    // Each branch sets bit 1 shl index. For example, index 5 (creative_height)
                    // sets 0x20 and index 12 (exp_time) sets 0x1000.
                    0 -> {
                        winnerPrice = beginStructure.decodeDoubleElement(descriptor, 0)
                        seen = seen or 0x1
                    }
                    1 -> {
                        winnerAdMarkup = beginStructure.decodeStringElement(descriptor, 1)
                        seen = seen or 0x2
                    }
                    2 -> {
                        winnerCurr = beginStructure.decodeStringElement(descriptor, 2)
                        seen = seen or 0x4
                    }
                    3 -> {
                        winnerDemandPartner = beginStructure.decodeStringElement(descriptor, 3)
                        seen = seen or 0x8
                    }
                    4 -> {
                        creativeWidth = beginStructure.decodeIntElement(descriptor, 4)
                        seen = seen or 0x10
                    }
                    5 -> {
                        creativeHeight = beginStructure.decodeIntElement(descriptor, 5)
                        seen = seen or 0x20
                    }
                    6 -> {
                        clickUrl = beginStructure.decodeStringElement(descriptor, 6)
                        seen = seen or 0x40
                    }
                    7 -> {
                        impUrl = beginStructure.decodeStringElement(descriptor, 7)
                        seen = seen or 0x80
                    }
                    8 -> {
                        q1Url = beginStructure.decodeStringElement(descriptor, 8)
                        seen = seen or 0x100
                    }
                    9 -> {
                        q2Url = beginStructure.decodeStringElement(descriptor, 9)
                        seen = seen or 0x200
                    }
                    10 -> {
                        q3Url = beginStructure.decodeStringElement(descriptor, 10)
                        seen = seen or 0x400
                    }
                    11 -> {
                        q4Url = beginStructure.decodeStringElement(descriptor, 11)
                        seen = seen or 0x800
                    }
                    12 -> {
                        expTime = beginStructure.decodeIntElement(descriptor, 12)
                        seen = seen or 0x1000
                    }
                    13 -> {
                        logFlag = beginStructure.decodeIntElement(descriptor, 13)
                        seen = seen or 0x2000
                    }
                    14 -> {
                        rwdUrl = beginStructure.decodeStringElement(descriptor, 14)
                        seen = seen or 0x4000
                    }
                    15 -> {
                        viewabilityUrl = beginStructure.decodeStringElement(descriptor, 15)
                        seen = seen or 0x8000
                    }
                    16 -> {
                        // The current customParams is passed as the previous value, so the decoder
                        // can take a value read earlier into account if this element comes again.
                        customParams = beginStructure.decodeNullableSerializableElement(descriptor, 16, JsonObjectSerializer, customParams)
                        // 0x10000 is 1 shl 16, the highest of the 17 bits.
                        seen = seen or 0x10000
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        
        // The structure is closed only after the last element has been read. The object is built
        // after that, so the decoder finishes before the constructor runs.
        beginStructure.endStructure(descriptor)
        // The mask goes first, so the constructor can tell which fields were really present. For
        // example, input with no imp_url leaves bit 0x80 clear and impUrl null. The final null is
        // passed as the last constructor argument.
        return BidResponse(
            seen,
            winnerPrice,
            winnerAdMarkup,
            winnerCurr,
            winnerDemandPartner,
            creativeWidth,
            creativeHeight,
            clickUrl,
            impUrl,
            q1Url,
            q2Url,
            q3Url,
            q4Url,
            expTime,
            logFlag,
            rwdUrl,
            viewabilityUrl,
            customParams,
            null
        )
    }

    /**
     * The field writing lives in BidResponse.write$Self. This method only opens the structure
     * before that call and closes it after, keeping the same descriptor as deserialize.
     */
    override fun serialize(encoder: Encoder, value: BidResponse) {
        val output = encoder.beginStructure(descriptor)
        BidResponse.`write$Self`(value, output, descriptor)
        output.endStructure(descriptor)
    }

    
}
