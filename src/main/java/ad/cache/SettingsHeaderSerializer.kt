/*
 * Converts SettingsHeader to and from four optional Long elements, "a" to "d". Decoding starts
 * every value at 0L and then reads all four in index order when the decoder is sequential.
 * Otherwise it decodes whichever indexes the decoder reports until the end marker. Each read sets
 * one bit in a mask: 1, 2, 4 or 8 for indexes 0 to 3. The mask and the four values go to the
 * SettingsHeader constructor. Encoding delegates element writing to SettingsHeader's write$Self.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package ad.cache

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import tech.jalvalor.core_sdk.core.SettingsHeader

object SettingsHeaderSerializer : GeneratedSerializer<SettingsHeader> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.d4", this, 4).apply {
            addElement("a", isOptional = true)
            addElement("b", isOptional = true)
            addElement("c", isOptional = true)
            addElement("d", isOptional = true)
        }

    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(Long.serializer(), Long.serializer(), Long.serializer(), Long.serializer())

    override fun deserialize(decoder: Decoder): SettingsHeader {
        val compositeDecoder = decoder.beginStructure(descriptor)
        // An absent element stays 0L, so only the mask can tell a missing element apart from one
        // that was read as 0.
        var valueA = 0L
        var valueB = 0L
        var valueC = 0L
        var valueD = 0L
        // Bit mask of the elements that were actually read
        var seen = 0
        if (compositeDecoder.decodeSequentially()) {
            valueA = compositeDecoder.decodeLongElement(descriptor, 0)
            valueB = compositeDecoder.decodeLongElement(descriptor, 1)
            valueC = compositeDecoder.decodeLongElement(descriptor, 2)
            valueD = compositeDecoder.decodeLongElement(descriptor, 3)
            // 15 is binary 1111, one bit for each of the four elements.
            seen = 15
        } else {
            var hasMore = true
            while (hasMore) {
                val i = compositeDecoder.decodeElementIndex(descriptor)
                if (i != -1) {
                    if (i != 0) {
                        if (i != 1) {
                            if (i != 2) {
                                // The nested checks map each index to its bit: 3 to 8, 2 to 4, 1
                                // to 2 and 0 to 1. An index of 4 or more throws
                                // UnknownFieldException.
                                if (i != 3) {
                                    throw UnknownFieldException(i)
                                }
                                // A repeated index overwrites the earlier value, so the last
                                // occurrence wins.
                                valueD = compositeDecoder.decodeLongElement(descriptor, 3)
                                seen = seen or 8
                            } else {
                                valueC = compositeDecoder.decodeLongElement(descriptor, 2)
                                seen = seen or 4
                            }
                        } else {
                            valueB = compositeDecoder.decodeLongElement(descriptor, 1)
                            seen = seen or 2
                        }
                    } else {
                        valueA = compositeDecoder.decodeLongElement(descriptor, 0)
                        seen = seen or 1
                    }
                } else {
                    hasMore = false
                }
            }
        }
        compositeDecoder.endStructure(descriptor)
        // For example, reading "c" = 7 and then "a" = 2 gives a mask of 1 or 4 = 5, and the result
        // SettingsHeader(5, 2, 0, 7, 0, null).
        return SettingsHeader(seen, valueA, valueB, valueC, valueD, null)
    }

    override fun serialize(encoder: Encoder, value: SettingsHeader) {
        val composite = encoder.beginStructure(descriptor)
        SettingsHeader.`write$Self`(value, composite, descriptor)
        composite.endStructure(descriptor)
    }
}
