/*
 * Converts GamParameters to and from two optional nullable Boolean elements, "a" and "b". Decoding
 * reads both elements in order when the format allows it. Otherwise it loops over the indexes the
 * decoder reports, recording each element it reads as one bit in a mask. That mask goes to the
 * GamParameters constructor together with the two values. Encoding writes each element itself
 * instead of delegating, and skips an element whose value is false unless the format asks for
 * defaults.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package ad.cache

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
object GamParametersSerializer : GeneratedSerializer<GamParameters> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.GamParameters", this, 2).apply {
            addElement("a", isOptional = true)
            addElement("b", isOptional = true)
        }

    /**
     * The order must match the descriptor: index 0 is "a" and index 1 is "b", and both are
     * nullable Booleans.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(Boolean.serializer().nullable, Boolean.serializer().nullable)

    override fun deserialize(decoder: Decoder): GamParameters {
        val compositeDecoder = decoder.beginStructure(descriptor)
        var a: Boolean? = null
        var b: Boolean? = null
        // Bit mask of the elements that were actually read
        var seen = 0
        if (compositeDecoder.decodeSequentially()) {
            a = compositeDecoder.decodeNullableSerializableElement(
                descriptor, 0, Boolean.serializer(), null
            )
            b = compositeDecoder.decodeNullableSerializableElement(
                descriptor,
                1,
                Boolean.serializer(),
                null
            )
            // Both bits are set (1 or 2 = 3) because a sequential decoder supplies every element.
            seen = 3
        } else {
            var hasMore = true
            while (hasMore) {
                val i = compositeDecoder.decodeElementIndex(descriptor)
                if (i != -1) {
                    if (i != 0) {
                        if (i != 1) {
                            throw UnknownFieldException(i)
                        }
                        b = compositeDecoder.decodeNullableSerializableElement(
                            descriptor,
                            1,
                            Boolean.serializer(),
                            b
                        )
                        // Bit value 2 marks "b". For example, input holding only "b" ends with a
                        // mask of 2, and a stays null.
                        seen = seen or 2
                    } else {
                        a = compositeDecoder.decodeNullableSerializableElement(
                            descriptor, 0, Boolean.serializer(), a
                        )
                        // Bit value 1 marks "a". A repeated "a" passes its earlier value back as
                        // the old value.
                        seen = seen or 1
                    }
                } else {
                    hasMore = false
                }
            }
        }
        compositeDecoder.endStructure(descriptor)
        // Elements that were never read stay null, and their mask bits stay 0.
        return GamParameters(seen, a, b)
    }

    override fun serialize(encoder: Encoder, value: GamParameters) {
        val composite = encoder.beginStructure(descriptor)
        // An element is written when the format wants defaults or the value is not false. Null
        // counts as not false, so a = null is written as an explicit null, while a = false is
        // dropped when defaults are not forced.
        if (composite.shouldEncodeElementDefault(descriptor, 0) || value.a != false) {
            composite.encodeNullableSerializableElement(
                descriptor,
                0,
                Boolean.serializer(),
                value.a
            )
        }
        // The same rule applies to "b". With a = false and b = true, and defaults not forced, only
        // "b" reaches the output.
        if (composite.shouldEncodeElementDefault(descriptor, 1) || value.b != false) {
            composite.encodeNullableSerializableElement(
                descriptor,
                1,
                Boolean.serializer(),
                value.b
            )
        }
        composite.endStructure(descriptor)
    }
}
