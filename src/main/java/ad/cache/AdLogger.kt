package ad.cache

import android.util.Log

/** The ad cache's error log: each message under the name of the place it came from. */
object AdLogger {
    @JvmStatic
    fun logError(message: String, place: String) {
        Log.e("AdCache", "$place: $message")
    }

    @JvmStatic
    fun logException(stackTrace: String, place: String) {
        Log.e("AdCache", "$place: $stackTrace")
    }
}
