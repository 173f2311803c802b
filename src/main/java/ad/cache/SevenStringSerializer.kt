/*
 * Reads and writes SevenStringData, a structure of seven required string elements named a through
 * g. deserialize collects the strings plus a bitmask with one bit per element read, then passes
 * both to the SevenStringData constructor. serialize opens a structure, lets
 * SevenStringData.write$Self emit the fields, and closes it.
 */
package ad.cache

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import tech.jalvalor.core_sdk.core.SevenStringData

object SevenStringSerializer : GeneratedSerializer<SevenStringData> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.o3", SevenStringSerializer, 7).apply {
        addElement("a", false)
        addElement("b", false)
        addElement("c", false)
        addElement("d", false)
        addElement("e", false)
        addElement("f", false)
        addElement("g", false)
    }

    /**
     * There is one string serializer per element, in descriptor index order 0 to 6.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(StringSerializer, StringSerializer, StringSerializer, StringSerializer, StringSerializer, StringSerializer, StringSerializer)

    override fun deserialize(decoder: Decoder): SevenStringData {
        val descriptor = descriptor
        val input = decoder.beginStructure(descriptor)
        var a: String? = null
        var b: String? = null
        var c: String? = null
        var d: String? = null
        var e: String? = null
        var f: String? = null
        var g: String? = null
        var flags = 0
        // A sequential decoder delivers all seven strings in index order, so each is read in turn
        // and every bit is set.
        if (input.decodeSequentially()) {
            a = input.decodeStringElement(descriptor, 0)
            b = input.decodeStringElement(descriptor, 1)
            c = input.decodeStringElement(descriptor, 2)
            d = input.decodeStringElement(descriptor, 3)
            e = input.decodeStringElement(descriptor, 4)
            f = input.decodeStringElement(descriptor, 5)
            g = input.decodeStringElement(descriptor, 6)
            // 0x7F is the seven low bits, 0x1 through 0x40, combined.
            flags = 0x7F
        } else {
            var done = true
            // Otherwise keys come in any order; the loop ends when decodeElementIndex returns -1
            // and rejects any index above 6 with UnknownFieldException.
            while (done) {
                when (val index = input.decodeElementIndex(descriptor)) {
                    -1 -> done = false
                    0 -> {
                        // Index n sets bit 1 shl n; a repeated key overwrites the earlier string
                        // and leaves the bit set.
                        a = input.decodeStringElement(descriptor, 0)
                        flags = flags or 0x1
                    }
                    1 -> {
                        b = input.decodeStringElement(descriptor, 1)
                        flags = flags or 0x2
                    }
                    2 -> {
                        c = input.decodeStringElement(descriptor, 2)
                        flags = flags or 0x4
                    }
                    3 -> {
                        d = input.decodeStringElement(descriptor, 3)
                        flags = flags or 0x8
                    }
                    4 -> {
                        e = input.decodeStringElement(descriptor, 4)
                        flags = flags or 0x10
                    }
                    5 -> {
                        f = input.decodeStringElement(descriptor, 5)
                        flags = flags or 0x20
                    }
                    6 -> {
                        g = input.decodeStringElement(descriptor, 6)
                        flags = flags or 0x40
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // endStructure closes the structure opened by beginStructure and runs after either branch.
        input.endStructure(descriptor)
        // Missing elements stay null with their bits clear, e.g. input with only "a" and "c" gives
        // mask 0x5.
        return SevenStringData(flags, a, b, c, d, e, f, g, null)
    }

    override fun serialize(encoder: Encoder, value: SevenStringData) {
        val descriptor = descriptor
        val output = encoder.beginStructure(descriptor)
        SevenStringData.`write$Self`(value, output, descriptor)
        output.endStructure(descriptor)
    }

}
