package ad.cache

import java.util.concurrent.CopyOnWriteArrayList

/** A list of settings that may be read while it changes. */
data class SettingsBlock<T>(val items: CopyOnWriteArrayList<T>)
