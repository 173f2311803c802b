/*
 * Reads and writes SettingsRange as a structure of three optional Long elements at indices 0 to 2.
 * deserialize accepts the elements in fixed order or by reported index and records which ones it
 * read in a three-bit mask. That mask and the values go to SettingsRange's constructor, and
 * serialize delegates to SettingsRange's write$Self inside an open structure.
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

import tech.jalvalor.core_sdk.core.SettingsRange

@OptIn(InternalSerializationApi::class)
object LongTripleSerializer : GeneratedSerializer<SettingsRange> {
    /**
     * Formats match on the serial name and element names, so changing them can stop stored data
     * from decoding; all three elements are optional, so a decoder may omit any of them.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor(
            "tech.jalvalor.core_sdk.core.d5",
            this,
            3
        ).apply {
            addElement("a", true)
            addElement("b", true)
            addElement("c", true)
        }

    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(Long.serializer(), Long.serializer(), Long.serializer())

    override fun deserialize(decoder: Decoder): SettingsRange {
        val dec = decoder.beginStructure(descriptor)

        var a = 0L
        var b = 0L
        var c = 0L
        // Bit mask of the elements actually read; missing ones take the class defaults
        var seenMask = 0

        // In sequential mode all three elements are read in order, so the mask is 7, with bits 0
        // to 2 set.
        if (dec.decodeSequentially()) {
            a = dec.decodeLongElement(descriptor, 0)
            b = dec.decodeLongElement(descriptor, 1)
            c = dec.decodeLongElement(descriptor, 2)
            seenMask = 7
        } else {
            var loop = true
            while (loop) {
                // Index n sets bit 1 shl n, so reading only elements 0 and 2 gives 1 + 4 = 5 and
                // leaves b at the placeholder 0L; -1 ends the loop and other indices throw
                // UnknownFieldException.
                when (val i = dec.decodeElementIndex(descriptor)) {
                    -1 -> loop = false
                    0 -> {
                        a = dec.decodeLongElement(descriptor, 0)
                        seenMask = seenMask or 1
                    }
                    1 -> {
                        b = dec.decodeLongElement(descriptor, 1)
                        seenMask = seenMask or 2
                    }
                    2 -> {
                        c = dec.decodeLongElement(descriptor, 2)
                        seenMask = seenMask or 4
                    }
                    else -> throw UnknownFieldException(i)
                }
            }
        }

        dec.endStructure(descriptor)
        return SettingsRange(seenMask, a, b, c, null)
    }

    override fun serialize(encoder: Encoder, value: SettingsRange) {
        val enc = encoder.beginStructure(descriptor)
        SettingsRange.`write$Self`(value, enc, descriptor)
        enc.endStructure(descriptor)
    }
}
