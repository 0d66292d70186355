/*
 * Starts a wallet payment by building a POST body from the current order token, the payment info's
 * currency and the chosen wallet name. It sends that body to the initiate-payment endpoint and
 * returns the parsed JSON reply. Both the request and the reply are printed. The connection is
 * closed in `finally`, and any status outside 200..299 throws an Exception holding the status and
 * the body.
 */
package com.seltebex.paymentsdk.ui.viewmodel

import com.seltebex.paymentsdk.config.ApiConfig
import org.json.JSONObject
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL

internal suspend fun PaymentUiViewModel.initiateWalletResponse(subMode: String): JSONObject {
        val url = URL(ApiConfig.url(ApiConfig.Endpoints.INITIATE_PAYMENT))
        val conn = url.openConnection() as HttpURLConnection
        conn.apply {
            requestMethod = "POST"
            setRequestProperty("Content-Type", "application/json")
            setRequestProperty("Accept", "application/json")
            setRequestProperty("X-TenantID", ApiConfig.TENANT_ID)
            setRequestProperty("X-Platform", "ANDROID")
            connectTimeout = 30000
            readTimeout = 30000
            doOutput = true
        }

        val body = JSONObject().apply {
            put("orderToken", _orderToken.value)
            put("paymentCurrency", paymentInfo.currency)
            put("paymentMode", "WALLET")
            // `subMode` is passed through unchanged as the wallet name, and nothing here checks it
            // against a known set.
            put("bankWalletName", subMode)
            put("ipAddress", "192.168.1.1")
            put("userAgent", "Mozilla/5.0")
        }

        println("[SDK] Wallet Request: $body")

        val (status, response) = try {
            OutputStreamWriter(conn.outputStream).use { it.write(body.toString()) }

            val status = conn.responseCode
            val stream = if (status in 200..299) conn.inputStream else conn.errorStream
            // An error status may come with no body, and so with no error stream.
            status to (stream?.bufferedReader()?.use { it.readText() } ?: "")
        } finally {
            conn.disconnect()
        }
        // This print runs before the status check, so failed replies are logged too.
        println("[SDK] Wallet Response [$status]: $response")
        if (status !in 200..299) {
            throw Exception("Error $status: $response")
        }
        return JSONObject(response)
    }
