/*
 * Success view built entirely from a CardPaymentResponse, with one button that calls
 * onPrimaryAction. CardEntryScreen shows it on PaymentSuccess and wires the button to
 * onSuccessDeepLink. PaymentSuccessScreen shows the same view with onDone. The amount uses the
 * same formatAmount as the order summary, so the two read alike.
 */
package com.seltebex.paymentsdk.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.seltebex.paymentsdk.data.model.CardPaymentResponse
import com.seltebex.paymentsdk.ui.theme.OmnisBgPeach
import com.seltebex.paymentsdk.ui.theme.OmnisGreenBadge
import com.seltebex.paymentsdk.ui.theme.OmnisText
import com.seltebex.paymentsdk.ui.theme.OmnisTextSub

/**
 * The paid amount, the references the gateway gave, its message and one button.
 */
@Composable
fun PaymentSuccessCard(response: CardPaymentResponse, onPrimaryAction: () -> Unit) {
    Column(
        Modifier.fillMaxSize().background(OmnisBgPeach).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
    ) {
        Icon(Icons.Filled.CheckCircle, contentDescription = null, tint = OmnisGreenBadge, modifier = Modifier.size(72.dp))
        Text("Payment successful", style = MaterialTheme.typography.titleLarge, color = OmnisText)
        Text(
            formatAmount(response.amount, response.currency),
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.Bold,
            color = OmnisText,
        )
        // isNotBlank drops empty and whitespace-only IDs, so no label is shown without a value.
        if (response.transactionId.isNotBlank()) Text("Transaction: ${response.transactionId}", color = OmnisTextSub)
        if (response.paymentSessionId.isNotBlank()) Text("Reference: ${response.paymentSessionId}", color = OmnisTextSub)
        // The message is shown as is. An empty message still takes a slot, along with the 12 dp
        // spacing around it.
        Text(response.message, color = OmnisTextSub)
        Button(onClick = onPrimaryAction, modifier = Modifier.fillMaxWidth()) { Text("Done") }
    }
}
