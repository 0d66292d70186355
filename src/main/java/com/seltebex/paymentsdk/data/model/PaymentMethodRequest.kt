/*
 * Pairs a payment session id with a chosen method; Gson maps each field to its snake_case JSON
 * key.
 */
package com.seltebex.paymentsdk.data.model

import com.google.gson.annotations.SerializedName

data class PaymentMethodRequest(
    @SerializedName("payment_session_id") val paymentSessionId: String,
    @SerializedName("payment_method")     val paymentMethod: String,
)
