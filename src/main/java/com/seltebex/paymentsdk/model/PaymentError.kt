/*
 * Immutable value pairing an integer error code with a readable message.
 */
package com.seltebex.paymentsdk.model

data class PaymentError(

    val code: Int,
    val message: String

)
