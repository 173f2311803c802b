/*
 * Independent String extensions for query strings, token splitting, date windows and JSON lookup;
 * the parsing helpers catch any Throwable, log it under a fixed tag and return false or null.
 */
package ad.cache

import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

import org.json.JSONObject

internal fun String.appendQuery(params: Map<String, String>?): String {
    if (params.isNullOrEmpty()) return this
    // Keys and values are UTF-8 form-encoded, so a space becomes +, and the query goes after ?
    // even when one is already present.
    val query = params.entries.joinToString("&") { (k, v) ->
        "${URLEncoder.encode(k, "UTF-8")}=${URLEncoder.encode(v, "UTF-8")}"
    }
    return "$this?$query"
}

internal fun String.splitTokenPair(): Pair<String, String> {
    // Strings under 16 characters give two empty parts, and lengths 16 to 34 split after the first
    // 16 characters. From length 35 up, characters 19 to 34 are cut out, so length 40 gives a
    // 16-character part and a 24-character remainder.
    return when {
        this.length < 16 -> Pair("", "")
        this.length >= 35 -> {
            val middle = this.substring(19, 35)
            Pair(middle, this.removeRange(19, 35))
        }
        else -> Pair(this.take(16), this.drop(16))
    }
}

internal fun String.isDateWithinDays(days: Int): Boolean {
    val formatter = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
    formatter.timeZone = TimeZone.getTimeZone("UTC")
    return try {
        val storedDate = formatter.parse(this)
        val currentDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        // The cutoff keeps the current time of day, so with days = 7 a date exactly seven days
        // back (parsed as midnight) fails, while six days back passes.
        currentDate.add(Calendar.DAY_OF_YEAR, -days)
        val nDaysAgoDate = currentDate.time
        storedDate != null && storedDate.after(nDaysAgoDate)
    } catch (e: Throwable) {
        AdLogger.logException(e.stackTraceToString(), "IS_DATE_WITHIN_N_DAYS_EXCEPTION")
        false
    }
}

internal fun String.extractGamParameter(): String? {
    try {
        val adapterClassName = "abc"
        val jsonObject = JSONObject(this)
        val adapterResponses = jsonObject.optJSONArray("Adapter Responses") ?: return null
        val adapterList = buildList {
            for (i in 0 until adapterResponses.length()) {
                adapterResponses.optJSONObject(i)?.let { add(it) }
            }
        }
        val adapterInfo = adapterList.find { adapterObject ->
            adapterObject.optString("Ad Source Name") == "Crackle" &&
                    adapterObject.optJSONObject("Credentials")?.optString("class_name") == adapterClassName
        }
        adapterInfo?.let {
            it.optJSONObject("Credentials")?.let { credentials ->
                val extractedString = credentials.optString("parameter")
                if (extractedString.length > 0) {
                    return extractedString
                }
            }
        }
    } catch (e: Throwable) {
        AdLogger.logException(e.stackTraceToString(), "GET_PARAMS_VALUE_FROM_GAM_EXCEPTION")
    }
    return null
}
