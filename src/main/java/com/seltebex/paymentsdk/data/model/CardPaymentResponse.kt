/*
 * Carries the result of a card payment, with each property bound by Gson's SerializedName to a
 * snake_case JSON key such as payment_session_id.
 */
package com.seltebex.paymentsdk.data.model

import com.google.gson.annotations.SerializedName

data class CardPaymentResponse(
    @SerializedName("status") val status: String,
    @SerializedName("transaction_id") val transactionId: String,
    @SerializedName("payment_session_id") val paymentSessionId: String,
    @SerializedName("amount") val amount: Double,
    @SerializedName("currency") val currency: String,
    @SerializedName("message") val message: String,
    @SerializedName("card_saved") val cardSaved: Boolean
)
