/*
 * Passes the response and onDone straight to PaymentSuccessCard, so both entry points show the
 * same view.
 */
package com.seltebex.paymentsdk.ui.screens

import androidx.compose.runtime.Composable
import com.seltebex.paymentsdk.data.model.CardPaymentResponse

@Composable
fun PaymentSuccessScreen(response: CardPaymentResponse, onDone: () -> Unit) {
    PaymentSuccessCard(response = response, onPrimaryAction = onDone)
}
