/*
 * Wraps a copy of any list in a SettingsBlock backed by a CopyOnWriteArrayList.
 */
package ad.cache

import java.util.concurrent.CopyOnWriteArrayList

object ListFactory {
    @JvmStatic
    fun fromList(list: List<*>): SettingsBlock<Any?> = SettingsBlock(CopyOnWriteArrayList(list))
}
