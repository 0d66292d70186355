/*
 * Payment-method picker, plus the shared building blocks the other screens are made from. The
 * entries follow the order's eligiblePaymentMethods in list order. Each known mode string maps to
 * one row and one callback, so this screen only reports the choice and the caller navigates.
 * ScreenColumn, ScreenHeader, OrderSummary, formatAmount and OptionRow are reused by the card,
 * crypto and wallet screens.
 */
package com.seltebex.paymentsdk.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.AccountBox
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.seltebex.paymentsdk.data.model.PaymentInfo
import com.seltebex.paymentsdk.ui.theme.OmnisBgPeach
import com.seltebex.paymentsdk.ui.theme.OmnisCardGrey
import com.seltebex.paymentsdk.ui.theme.OmnisGreenBadge
import com.seltebex.paymentsdk.ui.theme.OmnisOrange
import com.seltebex.paymentsdk.ui.theme.OmnisText
import com.seltebex.paymentsdk.ui.theme.OmnisTextMuted
import com.seltebex.paymentsdk.ui.theme.OmnisTextSub
import com.seltebex.paymentsdk.ui.theme.SynergyBlue

/**
 * The order's merchant and amount, and one entry per payment mode the order allows.
 */
@Composable
fun PaymentOptionsScreen(
    paymentInfo: PaymentInfo,
    onCard: () -> Unit,
    onWallet: () -> Unit,
    onCryptoPayment: () -> Unit,
    onCancel: () -> Unit,
) {
    ScreenColumn {
        OrderSummary(paymentInfo)
        Text("Choose how to pay", color = OmnisTextSub)
        // Modes are compared as exact strings. A lowercase or unknown mode draws nothing, and a
        // mode listed twice draws two rows.
        val modes = paymentInfo.eligiblePaymentMethods.map { it.paymentMode }
        // This message depends only on the list being empty. If every mode is unknown, the screen
        // shows neither rows nor the message.
        if (modes.isEmpty()) Text("No payment method is available for this order", color = OmnisTextMuted)
        modes.forEach { mode ->
            when (mode) {
                "CARD" -> OptionRow("Card", Icons.Filled.AccountBox, SynergyBlue, onCard)
                "WALLET" -> OptionRow("Wallet", Icons.Filled.ShoppingCart, OmnisGreenBadge, onWallet)
                "CRYPTO" -> OptionRow("Crypto", Icons.Filled.Star, OmnisOrange, onCryptoPayment)
            }
        }
        // ScreenColumn fills the height, so this weighted spacer pushes Cancel to the bottom.
        Spacer(Modifier.weight(1f))
        // The tap is only reported. CancelOrderTest expects it to end with the order cancelled and
        // the activity finished.
        OutlinedButton(onClick = onCancel, modifier = Modifier.fillMaxWidth()) { Text("Cancel payment") }
    }
}

// The page every screen of the flow sits on.
@Composable
internal fun ScreenColumn(content: @Composable ColumnScope.() -> Unit) {
    // The background is applied before the padding, so the peach covers the full screen and only
    // the content is inset by 24 dp.
    Column(
        Modifier.fillMaxSize().background(OmnisBgPeach).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) { content() }
}

// A title with a back arrow.
@Composable
internal fun ScreenHeader(title: String, onBack: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The auto-mirrored arrow flips in right-to-left layouts.
        IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
        Text(title, style = MaterialTheme.typography.titleMedium, color = OmnisText)
    }
}

/**
 * OrderSummary emits two Texts with no container of its own, so they stack inside the caller's
 * column and take its spacing.
 */
@Composable
internal fun OrderSummary(paymentInfo: PaymentInfo) {
    Text(paymentInfo.merchantName, style = MaterialTheme.typography.titleLarge, color = OmnisText)
    Text(
        formatAmount(paymentInfo.amount, paymentInfo.currency),
        style = MaterialTheme.typography.headlineMedium,
        fontWeight = FontWeight.Bold,
        color = OmnisText,
    )
}

/**
 * There is no thousands separator, so 1234.5 and "EUR" give "1234.50 EUR". The default locale
 * chooses the decimal mark, which gives "1234,50 EUR" in locales that use a comma.
 */
internal fun formatAmount(amount: Double, currency: String) = "%.2f %s".format(amount, currency)

// One tappable choice: an icon in its colour and a label.
@Composable
internal fun OptionRow(label: String, icon: ImageVector, color: Color, onClick: () -> Unit) {
    // The click target is the whole card, not just the label.
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        colors = CardDefaults.cardColors(containerColor = OmnisCardGrey),
    ) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // The icon is marked decorative, so accessibility services read only the label.
            Icon(icon, contentDescription = null, tint = color)
            Spacer(Modifier.width(12.dp))
            Text(label, color = OmnisText, fontWeight = FontWeight.SemiBold)
        }
    }
}
