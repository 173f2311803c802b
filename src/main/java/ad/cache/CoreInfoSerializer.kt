/*
 * Converts CoreInfo to and from three optional elements named a, b and c: a String at index 0 and
 * Ints at 1 and 2. Decoding records which indexes were present in a bit mask and passes it to the
 * CoreInfo constructor with the values. Encoding delegates to CoreInfo.write$Self inside one
 * structure.
 */
package ad.cache

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import tech.jalvalor.core_sdk.core.CoreInfo

@OptIn(InternalSerializationApi::class)
object CoreInfoSerializer : GeneratedSerializer<CoreInfo> {
    /**
     * The count 3 matches the three elements added below, and their order sets indexes 0 to 2.
     */
    override val descriptor = PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.h2", this, 3)
        .also {
            it.addElement("a", isOptional = true)
            it.addElement("b", isOptional = true)
            it.addElement("c", isOptional = true)
        }

    /**
     * The entries are listed by index: String for a, then Int for b and c.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(String.serializer(), Int.serializer(), Int.serializer())
    }

    override fun deserialize(decoder: Decoder): CoreInfo {
        val description = descriptor
        val composite = decoder.beginStructure(description)
        var stringValue: String? = null
        var firstInt = 0
        var secondInt = 0
        // Bits 1, 2 and 4 stand for indexes 0, 1 and 2. Missing ints stay 0 and a missing string
        // stays null.
        var bitMask = 0

        // In sequential mode all three elements are read in order, giving a mask of 7.
        if (composite.decodeSequentially()) {
            stringValue = composite.decodeStringElement(description, 0)
            firstInt = composite.decodeIntElement(description, 1)
            secondInt = composite.decodeIntElement(description, 2)
            bitMask = 7
        } else {
            var shouldContinue = true
            while (shouldContinue) {
                // An index outside 0 to 2 throws UnknownFieldException. With only element 1
                // present, the result has mask 2, a null string and secondInt 0.
                when (val element = composite.decodeElementIndex(description)) {
                    CompositeDecoder.DECODE_DONE -> shouldContinue = false
                    0 -> {
                        stringValue = composite.decodeStringElement(description, 0)
                        bitMask = bitMask or 1
                    }

                    1 -> {
                        firstInt = composite.decodeIntElement(description, 1)
                        bitMask = bitMask or 2
                    }

                    2 -> {
                        secondInt = composite.decodeIntElement(description, 2)
                        bitMask = bitMask or 4
                    }

                    else -> throw UnknownFieldException(element)
                }
            }
        }

        composite.endStructure(description)
        return CoreInfo(bitMask, stringValue, firstInt, secondInt, null)
    }

    override fun serialize(encoder: Encoder, value: CoreInfo) {
        val description = descriptor
        val output = encoder.beginStructure(description)
        CoreInfo.`write$Self`(value, output, description)
        output.endStructure(description)
    }
}
