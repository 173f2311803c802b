package ad.cache

import kotlinx.serialization.builtins.ListSerializer
import org.json.JSONArray
import tech.jalvalor.core_sdk.core.AdFailLog
import tech.jalvalor.core_sdk.network.ApiClient

object AdFailLogSender {

    suspend fun send() {
        try {
            // Logs are copied before sending, and only the copied ones are removed, when the
            // response carries data. Logs added meanwhile stay for the next send.
            val logs = AdLogger.pendingLogs.toList()
            val result = ApiClient.request(
                url = "https://adsdk.example/logger/v1/saveAdFailLog",
                method = "POST",
                headers = mapOf(
                    "Content-Type" to "application/json",
                    "Accept" to "application/json",
                    "Connection" to "close",
                    "requestId" to "sdk_request"
                ),
                postJson = JSONArray(
                    PreferencesStore.json.encodeToString(ListSerializer(AdFailLog.serializer()), logs)
                )
            )
            runCatching { if (result.data != null) AdLogger.pendingLogs.removeAll(logs) }
        } catch (_: Throwable) { }
    }
}
