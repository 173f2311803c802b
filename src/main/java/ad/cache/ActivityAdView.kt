package ad.cache

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/** Houdt de ad-views van een activity bij, samen met de vlag of het de eerste keer is. */
internal data class ActivityAdView(
    internal val adViewMap: ConcurrentHashMap<Any, Any> = ConcurrentHashMap(),
    internal val isFirstTime: AtomicBoolean = AtomicBoolean(true)
)
