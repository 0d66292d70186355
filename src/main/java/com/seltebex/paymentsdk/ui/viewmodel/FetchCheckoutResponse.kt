/*
 * Fetches the checkout data for an order token with a GET and returns the body parsed as JSON. The
 * status is read first and decides which stream holds the body. The connection is closed in
 * `finally` before the status is checked, so a non-2xx reply still frees it and then throws an
 * Exception holding both the status and the body.
 */
package com.seltebex.paymentsdk.ui.viewmodel

import com.seltebex.paymentsdk.config.ApiConfig
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

internal suspend fun PaymentUiViewModel.fetchCheckoutResponse(token: String): JSONObject {
        val url = URL(ApiConfig.url(ApiConfig.Endpoints.checkout(token)))
        val conn = url.openConnection() as HttpURLConnection
        conn.apply {
            // Both timeouts are in milliseconds, so each wait is capped at 15 seconds.
            connectTimeout = 15000
            readTimeout = 15000
            requestMethod = "GET"
            setRequestProperty("Accept", "application/json")
            setRequestProperty("X-TenantID", ApiConfig.TENANT_ID)
        }

        val (status, response) = try {
            val status = conn.responseCode
            // Non-2xx responses deliver their body on errorStream, or none when they have no body;
            // reading inputStream for them would throw instead.
            val stream = if (status in 200..299) conn.inputStream else conn.errorStream
            status to (stream?.bufferedReader()?.use { it.readText() } ?: "")
        } finally {
            conn.disconnect()
        }

        println("Checkout API Response: $response")

        if (status !in 200..299) {
            throw Exception("Error $status: $response")
        }

        return JSONObject(response)
    }
