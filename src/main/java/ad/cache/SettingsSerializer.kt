/*
 * Converts Settings to and from kotlinx.serialization formats as an eight-element structure of
 * mixed types: a string, nested objects, a list, a double, a long and a boolean. Every element is
 * declared optional. deserialize keeps defaults for anything absent and records which indices
 * arrived in a bit mask that it hands to the Settings constructor. serialize delegates to
 * Settings.write$Self, so both directions depend on the descriptor's index order.
 */
@file:OptIn(InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package ad.cache

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.DoubleSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import tech.jalvalor.core_sdk.core.Settings
import tech.jalvalor.core_sdk.core.SettingsHeader
import tech.jalvalor.core_sdk.core.SettingsRange

/** Serializer for [Settings]; every element is optional. */
object SettingsSerializer : GeneratedSerializer<tech.jalvalor.core_sdk.core.Settings> {

    /**
     * Each element is added with isOptional true, so a format may omit any of them. The names a to
     * h map to indices 0 to 7.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.d3", this, 8).apply {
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
     * Entry n must match the decode call used for index n below. Elements 2 and 3 share one
     * serializer.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        StringSerializer,
        SettingsHeaderSerializer,
        LongTripleSerializer,
        LongTripleSerializer,
        DoubleSerializer,
        LongSerializer,
        CopyOnWriteListSerializer(AdConfigSerializer),
        BooleanSerializer,
    )

    @Suppress("LongMethod")
    override fun deserialize(decoder: Decoder): Settings {
        val desc = descriptor
        val composite = decoder.beginStructure(desc)
        // Object-typed elements default to null. The primitives default to 0.0, 0L and false, and
        // an omitted element keeps that default while its bit stays clear.
        var a: String? = null
        var b: SettingsHeader? = null
        var c: SettingsRange? = null
        var d: SettingsRange? = null
        var e = 0.0
        var f = 0L
        var g: CopyOnWriteList<AdConfig>? = null
        var h = false
        // Bit mask of the element indices that were decoded
        var seen: Int
        // Sequential mode reads all eight elements once each, in order, so null is passed as the
        // previous value.
        if (composite.decodeSequentially()) {
            a = composite.decodeStringElement(desc, 0)
            b = composite.decodeSerializableElement(desc, 1, SettingsHeaderSerializer, null)
            c = composite.decodeSerializableElement(desc, 2, LongTripleSerializer, null)
            d = composite.decodeSerializableElement(desc, 3, LongTripleSerializer, null)
            e = composite.decodeDoubleElement(desc, 4)
            f = composite.decodeLongElement(desc, 5)
            g = composite.decodeSerializableElement(
                desc, 6, CopyOnWriteListSerializer(AdConfigSerializer), null
            )
            h = composite.decodeBooleanElement(desc, 7)
            // 255 is 2^8 − 1, which sets bits 0 through 7 and marks all eight elements as present.
            seen = 255
        } else {
            seen = 0
            while (true) {
                val idx = composite.decodeElementIndex(desc)
                when (idx) {
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> a = composite.decodeStringElement(desc, 0)
                    // The value decoded so far is passed as previousValue, so a repeated element
                    // is given the earlier result instead of null.
                    1 -> b = composite.decodeSerializableElement(desc, 1, SettingsHeaderSerializer, b)
                    2 -> c = composite.decodeSerializableElement(desc, 2, LongTripleSerializer, c)
                    3 -> d = composite.decodeSerializableElement(desc, 3, LongTripleSerializer, d)
                    4 -> e = composite.decodeDoubleElement(desc, 4)
                    5 -> f = composite.decodeLongElement(desc, 5)
                    // A fresh CopyOnWriteListSerializer around AdConfigSerializer is built on each
                    // call, matching the one listed in childSerializers.
                    6 -> g = composite.decodeSerializableElement(
                        desc, 6, CopyOnWriteListSerializer(AdConfigSerializer), g
                    )
                    7 -> h = composite.decodeBooleanElement(desc, 7)
                    else -> throw UnknownFieldException(idx)
                }
                // For example, input holding only a and h gives 1 or 128 = 129.
                seen = seen or (1 shl idx)
            }
        }
        composite.endStructure(desc)
        // The mask goes first, then the values in index order a to h. The trailing null is passed
        // as it stands.
        return Settings(seen, a, b, c, d, e, f, g, h, null)
    }

    /**
     * beginStructure and endStructure bracket Settings.write$Self, which writes the elements
     * against this descriptor.
     */
    override fun serialize(encoder: Encoder, value: Settings) {
        val desc = descriptor
        val output = encoder.beginStructure(desc)
        Settings.`write$Self`(value, output, desc)
        output.endStructure(desc)
    }
}
