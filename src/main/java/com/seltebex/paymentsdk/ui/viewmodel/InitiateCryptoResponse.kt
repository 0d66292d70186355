/*
 * Posts a crypto payment request for the view model's current order token to the initiate-payment
 * endpoint and returns the parsed JSON reply. The body is written before `responseCode` is read,
 * because reading the status is what completes the exchange, and `doOutput` must be true for
 * `outputStream` to be opened at all. The connection is closed in `finally`, and any status
 * outside 200..299 becomes an Exception with the status and the body.
 */
package com.seltebex.paymentsdk.ui.viewmodel

import com.seltebex.paymentsdk.config.ApiConfig
import org.json.JSONObject
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL

internal suspend fun PaymentUiViewModel.initiateCryptoResponse(): JSONObject {
        val url = URL(ApiConfig.url(ApiConfig.Endpoints.INITIATE_PAYMENT))
        val conn = url.openConnection() as HttpURLConnection
        conn.apply {
            requestMethod = "POST"
            setRequestProperty("Content-Type", "application/json")
            setRequestProperty("Accept", "application/json")
            setRequestProperty("X-TenantID", ApiConfig.TENANT_ID)
            // Both timeouts are 30 seconds, given in milliseconds.
            connectTimeout = 30000
            readTimeout = 30000
            doOutput = true
        }

        val body = JSONObject().apply {
            put("orderToken", _orderToken.value)
            put("paymentMode", "CRYPTO")
            put("ipAddress", "192.168.1.1")
            put("userAgent", "Mozilla/5.0")
        }

        val (status, response) = try {
            OutputStreamWriter(conn.outputStream).use { it.write(body.toString()) }

            val status = conn.responseCode
            val stream = if (status in 200..299) conn.inputStream else conn.errorStream
            // An error status may come with no body, and so with no error stream.
            status to (stream?.bufferedReader()?.use { it.readText() } ?: "")
        } finally {
            conn.disconnect()
        }
        if (status !in 200..299) {
            throw Exception("Error $status: $response")
        }
        return JSONObject(response)
    }
