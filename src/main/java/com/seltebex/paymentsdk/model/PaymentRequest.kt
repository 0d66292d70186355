/*
 * Immutable input to PaymentApi.createPayment, with the amount as a Double and the currency as a
 * plain String.
 */
package com.seltebex.paymentsdk.model

data class PaymentRequest(
    val amount:Double,
    val currency:String,
    val orderId: String,
    val customerId: String,
    val paymentMethod: PaymentMethod
)
