/*
 * Reads and writes AdConfig with kotlinx.serialization as a structure of eight optional elements.
 * The descriptor fixes the element names and the indices 0 to 7, and childSerializers gives the
 * serializer for each index in the same order. deserialize reads the elements either in fixed
 * order or by the index the decoder reports, and sets one bit in a mask for each element it reads.
 * It then passes that mask and the values to AdConfig's constructor, while serialize hands the
 * open structure to AdConfig's write$Self.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package ad.cache

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

import tech.jalvalor.core_sdk.core.AdConfig
import tech.jalvalor.core_sdk.core.SettingsHeader
import tech.jalvalor.core_sdk.core.SettingsRange

@OptIn(InternalSerializationApi::class)
object AdConfigSerializer : GeneratedSerializer<AdConfig> {
    /**
     * Formats see the serial name and the element names, so renaming or reordering them can stop
     * stored data from decoding; the true flag makes each element optional.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor(
            "tech.jalvalor.core_sdk.core.d6",
            this,
            8
        ).apply {
            addElement("a", true)
            addElement("b", true)
            addElement("c", true)
            addElement("d", true)
            addElement("e", true)
            addElement("f", true)
            addElement("g", true)
            addElement("h", true)
        }

    /**
     * Entries match descriptor indices by position: 0 String, 1 and 2 SettingsHeaderSerializer, 3
     * and 4 LongTripleSerializer, 5 Double, 6 Long, 7 Boolean, the same types deserialize reads.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            String.serializer(),
            SettingsHeaderSerializer,
            SettingsHeaderSerializer,
            LongTripleSerializer,
            LongTripleSerializer,
            Double.serializer(),
            Long.serializer(),
            Boolean.serializer()
        )

    override fun deserialize(decoder: Decoder): AdConfig {
        val dec = decoder.beginStructure(descriptor)

        var packageName: String? = null
        var firstHeader: SettingsHeader? = null
        var secondHeader: SettingsHeader? = null
        var firstRange: SettingsRange? = null
        var secondRange: SettingsRange? = null
        var maxAdaptivePercent: Double = 0.0
        var applovinFailedTimer: Long = 0L
        var isAppLovinEnabled: Boolean = false
        // Bit mask of the elements actually read; missing ones take the class defaults
        var seenMask = 0

        // A sequential decoder supplies every element in index order, so each is read once and the
        // mask is set to 255, with all eight bits on.
        if (dec.decodeSequentially()) {
            packageName = dec.decodeStringElement(descriptor, 0)
            firstHeader = dec.decodeSerializableElement(descriptor, 1, SettingsHeaderSerializer, null)
            secondHeader = dec.decodeSerializableElement(descriptor, 2, SettingsHeaderSerializer, null)
            firstRange = dec.decodeSerializableElement(descriptor, 3, LongTripleSerializer, null)
            secondRange = dec.decodeSerializableElement(descriptor, 4, LongTripleSerializer, null)
            maxAdaptivePercent = dec.decodeDoubleElement(descriptor, 5)
            applovinFailedTimer = dec.decodeLongElement(descriptor, 6)
            isAppLovinEnabled = dec.decodeBooleanElement(descriptor, 7)
            seenMask = 255
        } else {
            var loop = true
            while (loop) {
                // Otherwise indices arrive in any order and index n sets bit 1 shl n, so reading
                // only 0, 3 and 7 gives 1 + 8 + 128 = 137; -1 ends the loop and any other index
                // throws UnknownFieldException.
                when (val i = dec.decodeElementIndex(descriptor)) {
                    -1 -> loop = false
                    0 -> {
                        packageName = dec.decodeStringElement(descriptor, 0)
                        seenMask = seenMask or 1
                    }
                    1 -> {
                        // The current value is passed as the previous one, so a repeated element
                        // is decoded with the earlier value available to the nested serializer.
                        firstHeader = dec.decodeSerializableElement(descriptor, 1, SettingsHeaderSerializer, firstHeader)
                        seenMask = seenMask or 2
                    }
                    2 -> {
                        secondHeader = dec.decodeSerializableElement(descriptor, 2, SettingsHeaderSerializer, secondHeader)
                        seenMask = seenMask or 4
                    }
                    3 -> {
                        firstRange = dec.decodeSerializableElement(descriptor, 3, LongTripleSerializer, firstRange)
                        seenMask = seenMask or 8
                    }
                    4 -> {
                        secondRange = dec.decodeSerializableElement(descriptor, 4, LongTripleSerializer, secondRange)
                        seenMask = seenMask or 0x10
                    }
                    5 -> {
                        maxAdaptivePercent = dec.decodeDoubleElement(descriptor, 5)
                        seenMask = seenMask or 0x20
                    }
                    6 -> {
                        applovinFailedTimer = dec.decodeLongElement(descriptor, 6)
                        seenMask = seenMask or 0x40
                    }
                    7 -> {
                        isAppLovinEnabled = dec.decodeBooleanElement(descriptor, 7)
                        seenMask = seenMask or 0x80
                    }
                    else -> throw UnknownFieldException(i)
                }
            }
        }

        dec.endStructure(descriptor)
        // Elements that were not read still hold the local placeholders (null, 0.0, 0L, false),
        // and the mask passed first tells the constructor which arguments are real.
        return AdConfig(
            seenMask,
            packageName,
            firstHeader,
            secondHeader,
            firstRange,
            secondRange,
            maxAdaptivePercent,
            applovinFailedTimer,
            isAppLovinEnabled,
            null
        )
    }

    /**
     * write$Self writes into the encoder that beginStructure has already opened, so the calls to
     * beginStructure and endStructure must wrap it.
     */
    override fun serialize(encoder: Encoder, value: AdConfig) {
        val enc = encoder.beginStructure(descriptor)
        AdConfig.`write$Self`(value, enc, descriptor)
        enc.endStructure(descriptor)
    }
}
