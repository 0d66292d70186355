/*
 * Declares the results a payment flow reports: generic success, error or cancel, plus
 * card-specific success and plain-string failure overloads.
 */
package com.seltebex.paymentsdk.callback

import com.seltebex.paymentsdk.data.model.CardPaymentResponse
import com.seltebex.paymentsdk.model.PaymentError
import com.seltebex.paymentsdk.model.PaymentResponse

interface PaymentCallback {
    fun onSuccess(response: PaymentResponse)
    fun onFailure(error: PaymentError)
    fun onCancel()

    fun onSuccess(response: CardPaymentResponse)
    fun onFailure(error: String)
}
