/*
 * Carries the card details, session and amount for one card payment; the SerializedName
 * annotations make Gson use snake_case JSON keys, so renaming a Kotlin property leaves the wire
 * format unchanged.
 */
package com.seltebex.paymentsdk.data.model

import com.google.gson.annotations.SerializedName

data class CardPaymentRequest(

    @SerializedName("payment_session_id")
    val paymentSessionId: String,

    @SerializedName("card_number")
    val cardNumber: String,

    @SerializedName("expiry_month")
    val expiryMonth: String,

    @SerializedName("expiry_year")
    val expiryYear: String,

    @SerializedName("cvv")
    val cvv: String,

    @SerializedName("save_card")
    val saveCard: Boolean,

    @SerializedName("amount")
    val amount: Double,

    @SerializedName("currency")
    val currency: String
)
