/*
 * Describes a checkout order with its reference, amount, currency, merchant brand name and the
 * payment methods it accepts, which default to empty.
 */
package com.seltebex.paymentsdk.data.model

data class CheckoutResponse(
    val success: Boolean,
    val message: String,
    val orderRef: String,
    val amount: Double,
    val currency: String,
    val orderInfo: String,
    val merchantBrandName: String,
    val eligiblePaymentMethods: List<EligiblePaymentMethod> = emptyList()
)
