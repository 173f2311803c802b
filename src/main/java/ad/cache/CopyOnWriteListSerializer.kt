/*
 * Serializes a SettingsBlock as a plain list of its items and reuses the list descriptor, so
 * formats see an ordinary list. Encoding writes value.items directly, and decoding copies the
 * decoded list into a CopyOnWriteArrayList before wrapping it.
 */
package ad.cache

import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

class CopyOnWriteListSerializer<T>(elementSerializer: KSerializer<T>) : KSerializer<SettingsBlock<T>> {
    private val listSerializer = ListSerializer(elementSerializer)

    override val descriptor: SerialDescriptor = listSerializer.descriptor

    override fun deserialize(decoder: Decoder): SettingsBlock<T> {
        val list = listSerializer.deserialize(decoder)
        return SettingsBlock(CopyOnWriteArrayList(list))
    }

    override fun serialize(encoder: Encoder, value: SettingsBlock<T>) {
        listSerializer.serialize(encoder, value.items)
    }
}
