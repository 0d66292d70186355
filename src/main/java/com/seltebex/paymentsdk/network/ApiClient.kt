/*
 * Singleton PaymentApi that ignores the request, suspends for 1500 ms and then returns a
 * successful response.
 */
package com.seltebex.paymentsdk.network

import com.seltebex.paymentsdk.model.PaymentRequest
import com.seltebex.paymentsdk.model.PaymentResponse
import java.util.UUID
import kotlinx.coroutines.delay

object ApiClient: PaymentApi{

    override suspend fun createPayment(
        request: PaymentRequest
    ): PaymentResponse{

        //Delay of 1.5 seconds
        delay(1500)

        // Each call gets its own random UUID as the transaction id.
        return PaymentResponse(
            transactionId = UUID.randomUUID().toString(),
            status = "SUCCESS",
            message = "Payment successful (Demo)"
        )

    }

}
