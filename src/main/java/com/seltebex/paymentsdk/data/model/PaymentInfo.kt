/*
 * Carries one payment's amount, currency, recipient, bank, funding and reference details, plus its
 * eligible payment methods, in a single immutable value.
 */
package com.seltebex.paymentsdk.data.model

/**
 * Every parameter has a default, so PaymentInfo() builds an empty instance that copy() can fill
 * field by field.
 */
data class PaymentInfo(
    val amount: Double           = 0.0,
    val currency: String         = "",
    val displaySymbol: String    = "",
    val recipientName: String    = "",
    val bankName: String         = "",
    val accountNumber: String    = "",
    val routingNumber: String    = "",
    val fundingFrom: String      = "",
    val fundingAccount: String   = "",
    val senderNote: String       = "",
    val referenceId: String      = "",
    val orderRef: String         = "",
    val merchantName: String     = "",
    val eligiblePaymentMethods: List<EligiblePaymentMethod>  = emptyList(),
)
