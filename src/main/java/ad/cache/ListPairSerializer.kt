/*
 * Reads and writes ListPairData as a structure of two required elements: a list of strings "a" and
 * a list of payload items "b". deserialize collects both values plus a bitmask of the elements it
 * read, then passes them to the ListPairData constructor. serialize lets ListPairData.write$Self
 * emit the fields between beginStructure and endStructure.
 */
package ad.cache

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import tech.jalvalor.core_sdk.core.ListPairData

object ListPairSerializer : GeneratedSerializer<ListPairData> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.i1", ListPairSerializer, 2).apply {
        addElement("a", false)
        addElement("b", false)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(ListSerializer(ExtendedStringSerializer), ListSerializer(PayloadSerializer))

    override fun deserialize(decoder: Decoder): ListPairData {
        val descriptor = descriptor
        val input = decoder.beginStructure(descriptor)
        var a: Any? = null
        var b: Any? = null
        var flags = 0
        // A sequential decoder supplies both lists in index order, so they are read directly and
        // the mask is 0x3.
        if (input.decodeSequentially()) {
            a = input.decodeSerializableElement(descriptor, 0, ListSerializer(ExtendedStringSerializer), null)
            b = input.decodeSerializableElement(descriptor, 1, ListSerializer(PayloadSerializer), null)
            flags = 0x3
        } else {
            var done = true
            // Otherwise elements come in any order until decodeElementIndex returns -1; any index
            // other than 0 or 1 throws UnknownFieldException.
            while (done) {
                when (val index = input.decodeElementIndex(descriptor)) {
                    -1 -> done = false
                    0 -> {
                        // Passing the list read so far as the previous value lets a repeated key
                        // build on it.
                        a = input.decodeSerializableElement(descriptor, 0, ListSerializer(ExtendedStringSerializer), a)
                        flags = flags or 0x1
                    }
                    1 -> {
                        b = input.decodeSerializableElement(descriptor, 1, ListSerializer(PayloadSerializer), b)
                        flags = flags or 0x2
                    }
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        input.endStructure(descriptor)
        // An unread element stays null with its bit clear, e.g. input with only "b" gives mask
        // 0x2.
        return ListPairData(flags, a as List<String>?, b as List<PayloadUnit>?, null)
    }

    override fun serialize(encoder: Encoder, value: ListPairData) {
        val descriptor = descriptor
        val output = encoder.beginStructure(descriptor)
        ListPairData.`write$Self`(value, output, descriptor)
        output.endStructure(descriptor)
    }

}
