/*
 * Blocking GET to the BIN-lookup endpoint, run on the calling thread, and Android refuses network
 * calls on the main thread. A 2xx status is parsed into a JSONObject, a 404 returns null, and any
 * other status throws with the status and body.
 */
package com.seltebex.paymentsdk.ui.viewmodel

import com.seltebex.paymentsdk.config.ApiConfig
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * Looks up the first 8 digits of a card. Returns null where the gateway knows no such BIN (404).
 */
internal fun fetchBinResponse(bin: String): JSONObject? {
    val url = URL(ApiConfig.url("${ApiConfig.Endpoints.BIN_LOOKUP}?bin=$bin"))
    val conn = url.openConnection() as HttpURLConnection
    conn.apply {
        connectTimeout = 15000
        readTimeout = 15000
        requestMethod = "GET"
        setRequestProperty("Accept", "application/json")
        setRequestProperty("X-TenantID", ApiConfig.TENANT_ID)
    }

    val (status, response) = try {
        val status = conn.responseCode
        // For non-2xx statuses the body comes from errorStream so the thrown message can include
        // it. A null stream reads as "".
        val stream = if (status in 200..299) conn.inputStream else conn.errorStream
        status to (stream?.bufferedReader()?.use { it.readText() } ?: "")
    } finally {
        conn.disconnect()
    }
    if (status == HttpURLConnection.HTTP_NOT_FOUND) return null
    if (status !in 200..299) {
        throw Exception("Error $status: $response")
    }
    // A 2xx body that is not a JSON object, an empty one included, makes JSONObject throw.
    return JSONObject(response)
}
