/*
 * Describes one accepted payment mode with its sub-modes, currencies and amount bounds; the
 * minimum defaults to zero and the maximum to null.
 */
package com.seltebex.paymentsdk.data.model

data class EligiblePaymentMethod(
    val paymentMode: String,
    val paymentSubModes: List<String> = emptyList(),
    val minAmount: Double = 0.0,
    val maxAmount: Double? = null,
    val supportedCurrencies: List<String> = emptyList()
)
