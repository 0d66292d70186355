/*
 * Suspending contract for creating a payment, so callers must run it inside a coroutine; ApiClient
 * implements it.
 */
package com.seltebex.paymentsdk.network

import com.seltebex.paymentsdk.model.PaymentRequest
import com.seltebex.paymentsdk.model.PaymentResponse

interface PaymentApi {

    suspend fun createPayment(
        request: PaymentRequest
    ): PaymentResponse

}
