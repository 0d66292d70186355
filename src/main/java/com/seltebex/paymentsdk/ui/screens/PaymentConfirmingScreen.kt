/*
 * Full-screen peach page with a spinner and a line of text, both centred. It has no parameters or
 * callbacks, so nothing on it lets the user leave. CardEntryScreen shows it while uiState is
 * ConfirmingPayment.
 */
package com.seltebex.paymentsdk.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.seltebex.paymentsdk.ui.theme.OmnisBgPeach
import com.seltebex.paymentsdk.ui.theme.OmnisOrange
import com.seltebex.paymentsdk.ui.theme.OmnisText

@Composable
fun PaymentConfirmingScreen() {
    // spacedBy with CenterVertically groups both items in the middle, 16 dp apart.
    Column(
        Modifier.fillMaxSize().background(OmnisBgPeach),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
    ) {
        CircularProgressIndicator(color = OmnisOrange)
        Text("Confirming your payment", color = OmnisText)
    }
}
