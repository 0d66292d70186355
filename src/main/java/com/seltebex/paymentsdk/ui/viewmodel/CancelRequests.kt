package com.seltebex.paymentsdk.ui.viewmodel

import com.seltebex.paymentsdk.config.ApiConfig
import com.seltebex.paymentsdk.util.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.HttpURLConnection
import java.net.URL

// Cancels the whole order; onDone runs on the main thread whether the request worked or not.
internal suspend fun cancelOrderRequest(onDone: () -> Unit, token: String) =
    postThenFinish(ApiConfig.Endpoints.cancelOrder(token), onDone)

// Cancels the order's pending wallet or crypto attempt; the order stays open.
internal suspend fun cancelCryptoAttemptRequest(onDone: () -> Unit, token: String) =
    postThenFinish(ApiConfig.Endpoints.cancelAttempt(token), onDone)

private suspend fun postThenFinish(endpoint: String, onDone: () -> Unit) {
    try {
        withContext(Dispatchers.IO) {
            val conn = URL(ApiConfig.url(endpoint)).openConnection() as HttpURLConnection
            conn.apply {
                connectTimeout = 15000
                readTimeout = 15000
                requestMethod = "POST"
                setRequestProperty("Accept", "application/json")
                setRequestProperty("X-TenantID", ApiConfig.TENANT_ID)
            }
            Logger.d("POST $endpoint -> ${conn.responseCode}")
            conn.disconnect()
        }
    } catch (e: Exception) {
        // The user is leaving either way, so a failed request only gets logged.
        Logger.d("POST $endpoint failed: ${e.message}")
    }
    withContext(Dispatchers.Main) { onDone() }
}
