/*
 * Sends a card payment to the initiate-payment endpoint as a JSON POST and returns the parsed
 * reply, doing blocking network I/O on the calling thread. It builds a binData object from the
 * optional BIN lookup result and nests it in a body that also carries the order token and the raw
 * card fields. It then writes the body and reads the reply, and the connection is closed whether
 * that exchange returns or throws. It reads _orderToken, _binDetails and paymentInfo from the view
 * model, so these must be set before the call.
 */
package com.seltebex.paymentsdk.ui.viewmodel

import com.seltebex.paymentsdk.config.ApiConfig
import com.seltebex.paymentsdk.data.model.BinLookupResponse
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL

internal fun PaymentUiViewModel.submitCardPaymentResponse(bin: BinLookupResponse?, rawCardNum: String, rawCvv: String, month: String, year: String): JSONObject {
    val url = URL(ApiConfig.url(ApiConfig.Endpoints.INITIATE_PAYMENT))
    val conn = url.openConnection() as HttpURLConnection
    conn.connectTimeout = 30000
    conn.readTimeout = 30000
    conn.requestMethod = "POST"
    conn.setRequestProperty("Content-Type", "application/json")
    conn.setRequestProperty("Accept", "application/json")
    conn.setRequestProperty("X-TenantID", ApiConfig.TENANT_ID)
    conn.doOutput = true

    // Build binData
    val binData = JSONObject()
    // A null bin, or a null field, sends an empty string; present values are lowercased.
    binData.put("brand", bin?.brand?.lowercase() ?: "")
    binData.put("funding", bin?.funding?.lowercase() ?: "")
    binData.put("segment", bin?.segment?.lowercase() ?: "")
    binData.put("country", bin?.country?.lowercase() ?: "")
    binData.put("currency", paymentInfo.currency.lowercase())
    // issuer and productName keep their original case, unlike the other BIN fields.
    binData.put("issuer", bin?.issuer ?: "")
    binData.put("productName", bin?.productName ?: "")
    // A missing type falls back to "card" rather than an empty string.
    binData.put("type", bin?.type?.lowercase() ?: "card")
    binData.put("threeDS", JSONObject.NULL)

    // Build main payment request
    val body = JSONObject()
    body.put("orderToken", _orderToken.value)
    body.put("paymentMode", "CARD")
    // The sub-mode comes from _binDetails, not from the bin parameter. For example, a funding of
    // "Credit" gives CREDIT, while null or "prepaid" gives DEBIT.
    val funding = _binDetails.value?.funding?.lowercase()
    body.put("paymentSubMode", if (funding == "credit") "CREDIT" else "DEBIT")
    body.put("cardNumber", rawCardNum)
    body.put("cvv", rawCvv)
    body.put("expiryMonth", month)
    body.put("expiryYear", year)
    body.put("cardHolderName", "John Doe")
    body.put("ipAddress", "192.168.1.1")
    body.put("userAgent", "Mozilla/5.0")
    body.put("binData", binData)

    // Card number and CVV are masked in the logged copy
    val loggedBody = JSONObject(body.toString()).put("cardNumber", "****").put("cvv", "***")
    println("Payment Request: $loggedBody")
    val (responseCode, response) = try {
        OutputStreamWriter(conn.outputStream).use { it.write(body.toString()) }

        val responseCode = conn.responseCode
        // Non-2xx bodies arrive on errorStream, and reading it lets the thrown message include the
        // server's reply. A reply with no body has no error stream.
        val stream = if (responseCode in 200..299) conn.inputStream else conn.errorStream
        responseCode to (stream?.let { BufferedReader(InputStreamReader(it, Charsets.UTF_8)).use { r -> r.readText() } } ?: "")
    } finally {
        conn.disconnect()
    }

    // The exception is thrown only after disconnect has already run.
    if (responseCode !in 200..299) {
        throw Exception("Error $responseCode: $response")
    }

    // A 2xx reply with an empty body reaches here as "", which org.json rejects with a
    // JSONException.
    return JSONObject(response)
}
