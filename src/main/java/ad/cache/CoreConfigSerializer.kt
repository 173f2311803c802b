/*
 * Converts CoreConfig to and from four optional serial elements named a to d: a Long at index 0,
 * an ItemSet of config items at 1, and strings at 2 and 3. Decoding gathers the values plus a bit
 * mask of which indexes were present and passes both to the CoreConfig constructor. Encoding hands
 * the field writing to CoreConfig.write$Self between beginStructure and endStructure.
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
import tech.jalvalor.core_sdk.core.CoreConfig

/* Serializer voor [CoreConfig]. */

@OptIn(InternalSerializationApi::class)
object CoreConfigSerializer : GeneratedSerializer<CoreConfig> {
    /**
     * The count 4 must match the four addElement calls below. The order in which elements are
     * added fixes the indexes used by childSerializers, deserialize and the bit mask.
     */
    override val descriptor = PluginGeneratedSerialDescriptor("tech.jalvalor.core_sdk.core.d1", this, 4)
        .also {
            it.addElement("a", isOptional = true)
            it.addElement("b", isOptional = true)
            it.addElement("c", isOptional = true)
            it.addElement("d", isOptional = true)
        }

    /**
     * Serializers are listed by element index, so the order long, list, string, string has to stay
     * aligned with elements a to d.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val list = ItemSetSerializer(ConfigItemSerializer)
        val string = String.serializer()
        val long = Long.serializer()

        return arrayOf(long, list, string, string)
    }

    override fun deserialize(decoder: Decoder): CoreConfig {
        // Bit n is set once element n has been read, and the mask is the constructor's first
        // argument.
        var bitMask = 0
        val properties = descriptor
        val composite = decoder.beginStructure(properties)

        // An element that never appears keeps its starting value here: null for the set and the
        // two strings, 0 for the number.
        var dictionary: ItemSet<String>? = null
        var entry: String? = null
        var source2: String? = null
        var number = 0L

        // When the decoder reports sequential mode, all four elements are read in index order and
        // the mask becomes 15, binary 1111.
        if (composite.decodeSequentially()) {
            number = composite.decodeLongElement(properties, 0)
            dictionary = composite.decodeSerializableElement(
                properties,
                1,
                ItemSetSerializer(ConfigItemSerializer),
                null
            )
            entry = composite.decodeStringElement(properties, 2)
            source2 = composite.decodeStringElement(properties, 3)
            bitMask = 15
        } else {
            var shouldContinue = true

            while (shouldContinue) {
                // Here elements may arrive in any order or be missing. For input holding only
                // elements 0 and 3, the loop ends with bitMask 1 or 8 = 9.
                val element = composite.decodeElementIndex(properties)

                when (element) {
                    CompositeDecoder.DECODE_DONE -> shouldContinue = false
                    0 -> {
                        number = composite.decodeLongElement(properties, 0)
                        bitMask = bitMask or 1
                    }

                    1 -> {
                        // The set decoded so far is passed back in, so a repeated element 1 is
                        // handed its earlier value rather than null.
                        dictionary = composite.decodeSerializableElement(
                            properties,
                            1,
                            ItemSetSerializer(ConfigItemSerializer),
                            dictionary
                        )
                        bitMask = bitMask or 2
                    }

                    2 -> {
                        entry = composite.decodeStringElement(properties, 2)
                        bitMask = bitMask or 4
                    }

                    3 -> {
                        source2 = composite.decodeStringElement(properties, 3)
                        bitMask = bitMask or 8
                    }

                    else -> throw UnknownFieldException(element)
                }
            }
        }

        // The structure is closed only after the last element has been read, and before the object
        // is built.
        composite.endStructure(properties)
        return CoreConfig(bitMask, number, dictionary, entry, source2, null)
    }

    override fun serialize(encoder: Encoder, value: CoreConfig) {
        val descriptor = descriptor
        val output = encoder.beginStructure(descriptor)
        CoreConfig.`write$Self`(value, output, descriptor)
        output.endStructure(descriptor)
    }
}
