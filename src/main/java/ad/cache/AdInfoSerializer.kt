/*
 * Reads and writes `AdInfo` as a structure of eight single-letter elements, each marked optional.
 * `deserialize` starts every field at a default, with null strings and zero numbers. It then
 * either reads all eight in index order, if the decoder allows sequential decoding, or loops over
 * element indices in whatever order they arrive. Each element read sets one bit in a mask, and the
 * mask goes with the values into the `AdInfo` constructor. `serialize` hands the field writing to
 * `AdInfo.write$Self` between `beginStructure` and `endStructure`.
 */
package ad.cache

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import tech.jalvalor.core_sdk.core.AdInfo

/** Serializer for [AdInfo] under the serial name `tech.jalvalor.core_sdk.core.h6`; all eight elements are optional. */
object AdInfoSerializer : GeneratedSerializer<AdInfo> {
    /**
     * The order of `addElement` calls fixes indices 0 to 7, and `deserialize` and
     * `childSerializers` depend on those indices. The `true` flag makes each element optional, so
     * an absent one keeps its default.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.h6", this, 8).apply {
        addElement("a", true)
        addElement("d", true)
        addElement("e", true)
        addElement("f", true)
        addElement("g", true)
        addElement("i", true)
        addElement("j", true)
        addElement("k", true)
    }

    /**
     * These serializers follow the descriptor's index order: `a` String, `d` Long, `e` Double, `f`
     * Long, `g` Double, `i` Double, `j` String, `k` Double. Reordering one list without the other
     * breaks decoding.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer(), Long.serializer(), Double.serializer(), Long.serializer(), Double.serializer(), Double.serializer(), String.serializer(), Double.serializer())

    override fun deserialize(decoder: Decoder): AdInfo {
        var a: String? = null
        var d = 0L
        var e = 0.0
        var f = 0L
        var g = 0.0
        var i = 0.0
        var j: String? = null
        var k = 0.0
        // Bit mask of the elements that were read.
        var seen = 0
        val composite = decoder.beginStructure(descriptor)
        // In sequential mode the decoder guarantees that every element comes in index order, so no
        // index lookup is needed.
        if (composite.decodeSequentially()) {
            a = composite.decodeStringElement(descriptor, 0)
            d = composite.decodeLongElement(descriptor, 1)
            e = composite.decodeDoubleElement(descriptor, 2)
            f = composite.decodeLongElement(descriptor, 3)
            g = composite.decodeDoubleElement(descriptor, 4)
            i = composite.decodeDoubleElement(descriptor, 5)
            j = composite.decodeStringElement(descriptor, 6)
            k = composite.decodeDoubleElement(descriptor, 7)
            // 255 is binary 11111111, which marks all eight elements (bits 0 to 7) as read.
            seen = 255
        } else {
            while (true) {
                val index = composite.decodeElementIndex(descriptor)
                when {
                    // -1 is the decoder's end-of-structure signal.
                    index == -1 -> break

                    index == 0 -> {
                        a = composite.decodeStringElement(descriptor, 0)
                        // Element n sets bit `1 shl n`. For example, index 3 sets 8, and input
                        // holding only `a` and `k` ends with `seen` = 1 or 128 = 129.
                        seen = seen or 1
                    }

                    index == 1 -> {
                        d = composite.decodeLongElement(descriptor, 1)
                        seen = seen or 2
                    }

                    index == 2 -> {
                        e = composite.decodeDoubleElement(descriptor, 2)
                        seen = seen or 4
                    }

                    index == 3 -> {
                        f = composite.decodeLongElement(descriptor, 3)
                        seen = seen or 8
                    }

                    index == 4 -> {
                        g = composite.decodeDoubleElement(descriptor, 4)
                        seen = seen or 16
                    }

                    index == 5 -> {
                        i = composite.decodeDoubleElement(descriptor, 5)
                        seen = seen or 32
                    }

                    index == 6 -> {
                        j = composite.decodeStringElement(descriptor, 6)
                        seen = seen or 64
                    }

                    index == 7 -> {
                        k = composite.decodeDoubleElement(descriptor, 7)
                        seen = seen or 128
                    }

                    else -> {
                        // An index outside 0 to 7 aborts the whole decode instead of being
                        // skipped.
                        throw UnknownFieldException(index)
                    }
                }
            }
        }
        // `endStructure` must follow the reads on both paths so the decoder can close the
        // structure it opened.
        composite.endStructure(descriptor)
        return AdInfo(seen, a, d, e, f, g, i, j, k, null)
    }

    override fun serialize(encoder: Encoder, value: AdInfo) {
        val encoder2 = encoder.beginStructure(descriptor)
        AdInfo.`write$Self`(value, encoder2, descriptor)
        encoder2.endStructure(descriptor)
    }
}
