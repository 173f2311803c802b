/*
 * Converts User to and from a structured encoding with two string elements: id at index 0 and
 * consent at index 1. The descriptor fixes those names, their order and their required flags.
 * Decoding collects both values into locals plus a presence mask, and encoding hands the element
 * writes to User's own write$Self.
 */
package serializers

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

import tech.jalvalor.cracklertbsdk.core.data.network.model.request.User

/**
 * Serializer for the User object; "id" and "consent" are both required.
 */
@OptIn(InternalSerializationApi::class)
object UserSerializer : GeneratedSerializer<User> {
    /**
     * The element count of 2 must match the two addElement calls, and false marks each element as
     * not optional.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("tech.jalvalor.cracklertbsdk.core.data.network.model.request.User", this, 2).apply {
            addElement("id", false)
            addElement("consent", false)
        }

    /**
     * The order must follow the descriptor indices, with one String serializer for each element.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(String.serializer(), String.serializer())

    override fun deserialize(decoder: Decoder): User {
        val desc = descriptor
        val input = decoder.beginStructure(desc)
        var id: String? = null
        var consent: String? = null
        // Bit mask of the elements that were read: bit 0 = id, bit 1 = consent
        var seen = 0

        // In sequential mode the elements come in index order, so both are read directly and the
        // mask is 3.
        if (input.decodeSequentially()) {
            id = input.decodeStringElement(desc, 0)
            consent = input.decodeStringElement(desc, 1)
            seen = 3
        } else {
            var reading = true
            while (reading) {
                // Reads until DECODE_DONE. A repeated index overwrites the earlier value. If only
                // consent arrives, seen ends as 2.
                when (val index = input.decodeElementIndex(desc)) {
                    CompositeDecoder.DECODE_DONE -> reading = false
                    0 -> {
                        id = input.decodeStringElement(desc, 0)
                        seen = seen or 1
                    }
                    1 -> {
                        consent = input.decodeStringElement(desc, 1)
                        seen = seen or 2
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        input.endStructure(desc)
        // A field that never arrived stays null, and the mask shows which ones were read.
        return User(seen, id, consent, null)
    }

    override fun serialize(encoder: Encoder, value: User) {
        val desc = descriptor
        val output = encoder.beginStructure(desc)
        // The structure is opened and closed here, while write$Self writes the elements between
        // those two calls.
        User.`write$Self`(value, output, desc)
        output.endStructure(desc)
    }

}
