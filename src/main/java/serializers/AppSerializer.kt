/*
 * Converts App values to and from any kotlinx.serialization format as a structure of two string
 * elements, "id" at index 0 and "ver" at index 1. Decoding reads them either in fixed order or in
 * whatever order the format reports them, records each one read in a bit mask, and passes the mask
 * and the values to App's constructor. Encoding opens a structure, lets App.write$Self emit the
 * elements, then closes it. The descriptor, childSerializers and the decode branches must keep the
 * same index order.
 */
package serializers

import errors.UnknownFieldIndexException
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import tech.jalvalor.cracklertbsdk.core.data.network.model.request.App

object AppSerializer : GeneratedSerializer<App> {
    /**
     * Indexes follow the order of the addElement calls, and the count 2 passed above must match
     * how many elements are added.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor(
            "tech.jalvalor.cracklertbsdk.core.data.network.model.request.App",
            this,
            2,
        ).apply {
            addElement("id", isOptional = false)
            addElement("ver", isOptional = false)
        }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(StringSerializer, StringSerializer)

    override fun deserialize(decoder: Decoder): App {
        val structureDecoder = decoder.beginStructure(descriptor)
        var bits = 0
        var id: String? = null
        var ver: String? = null
        // A true result means the format supplies every element in descriptor order, so both are
        // read by fixed index and the mask is set to 0b11 at once.
        if (structureDecoder.decodeSequentially()) {
            id = structureDecoder.decodeStringElement(descriptor = descriptor, index = 0)
            ver = structureDecoder.decodeStringElement(descriptor = descriptor, index = 1)
            bits = 0b11
        } else {
            var finished = false
            while (!finished) {
                when (val i = structureDecoder.decodeElementIndex(descriptor)) {
                    // -1 marks the end of the structure
                    -1 -> finished = true
                    0 -> {
                        id = structureDecoder.decodeStringElement(descriptor, i)
                        // Bit n records that element n was read; if only "ver" arrives, id stays
                        // null and bits ends as 0b10, that is 2.
                        bits = bits or 1
                    }
                    1 -> {
                        ver = structureDecoder.decodeStringElement(descriptor, i)
                        bits = bits or 0b10
                    }
                    else -> throw UnknownFieldIndexException(i)
                }
            }
        }
        structureDecoder.endStructure(descriptor)
        return App(bits, id, ver, null)
    }

    override fun serialize(encoder: Encoder, value: App) {
        val structureEncoder = encoder.beginStructure(descriptor)
        App.`write$Self`(value, structureEncoder, descriptor)
        structureEncoder.endStructure(descriptor)
    }
}
