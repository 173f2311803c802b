/*
 * Serializes SdkConfigPayload as 32 required elements named "0" to "31", where element 1 is a list
 * of nullable SdkConfig and the rest are strings. Decoding accepts both sequential and indexed
 * input, records the decoded elements in an Int bitmask and fails if any is absent. Encoding is
 * left to the payload's write$Self. The descriptor, childSerializers and both decode paths must
 * keep the same element order and types.
 */
package ad.cache

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import tech.jalvalor.core_sdk.core.SdkConfigPayload

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
internal object SdkConfigSerializer2 : GeneratedSerializer<SdkConfigPayload> {
    // Element 1 is a list, all other elements are strings
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("tech.jalvalor.core_sdk.core.o1") {
        val stringDescriptor = String.serializer().descriptor
        element("0", stringDescriptor)
        element("1", ListSerializer(SdkConfigSerializer.instance).descriptor)
        element("2", stringDescriptor)
        element("3", stringDescriptor)
        element("4", stringDescriptor)
        element("5", stringDescriptor)
        element("6", stringDescriptor)
        element("7", stringDescriptor)
        element("8", stringDescriptor)
        element("9", stringDescriptor)
        element("10", stringDescriptor)
        element("11", stringDescriptor)
        element("12", stringDescriptor)
        element("13", stringDescriptor)
        element("14", stringDescriptor)
        element("15", stringDescriptor)
        element("16", stringDescriptor)
        element("17", stringDescriptor)
        element("18", stringDescriptor)
        element("19", stringDescriptor)
        element("20", stringDescriptor)
        element("21", stringDescriptor)
        element("22", stringDescriptor)
        element("23", stringDescriptor)
        element("24", stringDescriptor)
        element("25", stringDescriptor)
        element("26", stringDescriptor)
        element("27", stringDescriptor)
        element("28", stringDescriptor)
        element("29", stringDescriptor)
        element("30", stringDescriptor)
        element("31", stringDescriptor)
    }

    /**
     * One serializer per descriptor element, in the same index order.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val string = String.serializer()
        return arrayOf(
            string,
            ListSerializer(SdkConfigSerializer.instance),
            string,
            string,
            string,
            string,
            string,
            string,
            string,
            string,
            string,
            string,
            string,
            string,
            string,
            string,
            string,
            string,
            string,
            string,
            string,
            string,
            string,
            string,
            string,
            string,
            string,
            string,
            string,
            string,
            string,
            string
        )
    }

    override fun deserialize(decoder: Decoder): SdkConfigPayload {
        val dec = decoder.beginStructure(descriptor)
        var listHolder: List<SdkConfig?>? = null
        // Sized to the element count so idx maps straight to vals[idx]; slot 1 stays null because
        // the list goes to listHolder.
        val vals: Array<String?> = arrayOfNulls(32)
        // Bit n is set once element n has been decoded
        var seen = 0
        // In sequential mode every element arrives once in index order, so all fields are known to
        // be present.
        if (dec.decodeSequentially()) {
            for (idx in 0 until 32) {
                if (idx == 1) {
                    listHolder = dec.decodeSerializableElement(
                        descriptor,
                        1,
                        ListSerializer(SdkConfigSerializer.instance),
                        null
                    )
                } else {
                    vals[idx] = dec.decodeStringElement(descriptor, idx)
                }
            }
            // -1 sets all 32 bits of an Int, the value the completeness check expects.
            seen = -1
        } else {
            // Indexed mode takes elements in any order until -1; a repeated string overwrites the
            // earlier one, and a repeated list is decoded with the previous list as its old value.
            loop@ while (true) {
                val idx = dec.decodeElementIndex(descriptor)
                if (idx == -1) break@loop
                if (idx !in 0 until 32) throw UnknownFieldException(idx)
                if (idx == 1) {
                    listHolder = dec.decodeSerializableElement(
                        descriptor,
                        1,
                        ListSerializer(SdkConfigSerializer.instance),
                        listHolder
                    )
                } else {
                    vals[idx] = dec.decodeStringElement(descriptor, idx)
                }
                // Example: after elements 0 and 2, seen is 5 (0b101); bit 31 makes the Int
                // negative, so only all 32 reach -1.
                seen = seen or (1 shl idx)
            }
        }
        dec.endStructure(descriptor)
        // Every clear bit is turned into its element name, so the error lists all missing elements
        // together, such as ["3"] when only bit 3 is clear.
        if (seen != -1) {
            val missing = (0 until 32)
                .filter { (seen and (1 shl it)) == 0 }
                .map { descriptor.getElementName(it) }
            throw MissingFieldException(missing, descriptor.serialName)
        }
        // The check above ensures each slot was assigned, so these non-null assertions hold for
        // decoded input.
        return SdkConfigPayload(
            vals[0]!!,
            listHolder!!,
            vals[2]!!,
            vals[3]!!,
            vals[4]!!,
            vals[5]!!,
            vals[6]!!,
            vals[7]!!,
            vals[8]!!,
            vals[9]!!,
            vals[10]!!,
            vals[11]!!,
            vals[12]!!,
            vals[13]!!,
            vals[14]!!,
            vals[15]!!,
            vals[16]!!,
            vals[17]!!,
            vals[18]!!,
            vals[19]!!,
            vals[20]!!,
            vals[21]!!,
            vals[22]!!,
            vals[23]!!,
            vals[24]!!,
            vals[25]!!,
            vals[26]!!,
            vals[27]!!,
            vals[28]!!,
            vals[29]!!,
            vals[30]!!,
            vals[31]!!
        )
    }

    override fun serialize(encoder: Encoder, value: SdkConfigPayload) {
        val enc = encoder.beginStructure(descriptor)
        // Element writing is left to SdkConfigPayload's write$Self; this method only opens and
        // closes the structure.
        SdkConfigPayload.`write$Self`(value, enc, descriptor)
        enc.endStructure(descriptor)
    }
}
