/*
 * Starts a crypto payment from a header, the order summary and one button that calls
 * onPayWithCrypto. While isLoading, the button is disabled and shows a spinner instead of its
 * label, so repeated taps during a pending request do nothing. What follows the tap is decided by
 * the caller.
 */
package com.seltebex.paymentsdk.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.seltebex.paymentsdk.data.model.PaymentInfo
import com.seltebex.paymentsdk.ui.theme.OmnisWhite

@Composable
fun CryptoOptionsScreen(paymentInfo: PaymentInfo, isLoading: Boolean, onPayWithCrypto: () -> Unit, onBack: () -> Unit) {
    ScreenColumn {
        ScreenHeader("Pay with crypto", onBack)
        OrderSummary(paymentInfo)
        Button(onClick = onPayWithCrypto, enabled = !isLoading, modifier = Modifier.fillMaxWidth()) {
            if (isLoading) CircularProgressIndicator(color = OmnisWhite, modifier = Modifier.size(20.dp))
            else Text("Pay with crypto")
        }
    }
}
