/*
 * Posts a one-time password for a payment awaiting authentication to the validate-OTP endpoint and
 * returns the server's JSON reply. It is a top-level function that reads no view-model state, so
 * the caller must pass a state carrying the paymentRef.
 */
package com.seltebex.paymentsdk.ui.viewmodel

import com.seltebex.paymentsdk.config.ApiConfig
import com.seltebex.paymentsdk.data.model.UiState
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

internal fun verifyOtpResponse(currentState: UiState, otp: String): JSONObject {
    val url = URL(ApiConfig.url(ApiConfig.Endpoints.VALIDATE_OTP))
    val conn = url.openConnection() as HttpURLConnection
    conn.requestMethod = "POST"
    conn.setRequestProperty("Content-Type", "application/json")
    conn.setRequestProperty("Accept", "application/json")
    conn.setRequestProperty("X-TenantID", ApiConfig.TENANT_ID)
    conn.connectTimeout = 30000
    conn.readTimeout = 30000
    conn.doOutput = true

    val body = JSONObject().apply {
        // If the state is not AuthRequired, this cast throws ClassCastException before any request
        // body is written.
        put("paymentRef", (currentState as UiState.AuthRequired).paymentRef)
        put("otp", otp)
    }

    val response = try {
        OutputStreamWriter(conn.outputStream).use { it.write(body.toString()) }

        // Unlike card submission, a non-2xx status is not thrown. The error body is parsed and
        // returned as is; an error with no body gives an empty object.
        val stream = if (conn.responseCode in 200..299) conn.inputStream else conn.errorStream
        stream?.let { BufferedReader(InputStreamReader(it, Charsets.UTF_8)).use { r -> r.readText() } } ?: "{}"
    } finally {
        conn.disconnect()
    }
    // A success reply with an empty body gives "" here, which throws JSONException, unlike a
    // missing error stream, which gives {}.
    return JSONObject(response)
}
