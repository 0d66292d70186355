/*
 * Gson fills status, payment method and redirect URL from snake_case JSON keys; redirectUrl is
 * typed nullable, so callers must handle its absence.
 */
package com.seltebex.paymentsdk.data.model

import com.google.gson.annotations.SerializedName

data class PaymentMethodResponse(
    @SerializedName("status")       val status: String,
    @SerializedName("payment_method") val paymentMethod: String,
    @SerializedName("redirect_url") val redirectUrl: String?,
)
