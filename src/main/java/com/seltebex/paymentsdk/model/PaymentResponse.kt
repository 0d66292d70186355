/*
 * Result returned by createPayment, where status is a free-form String such as SUCCESS.
 */
package com.seltebex.paymentsdk.model

data class PaymentResponse(
    val transactionId:String,
    val status:String,
    val message: String
)
