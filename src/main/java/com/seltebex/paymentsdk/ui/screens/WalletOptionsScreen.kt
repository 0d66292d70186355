/*
 * Wallet picker whose rows come from the sub-mode codes of the order's WALLET method. Each code
 * becomes an OptionRow, with its style chosen by walletMeta, and a tap passes the raw code to
 * onPayWallet. Below the rows, uiState can add a spinner or an error, and the rows stay tappable
 * meanwhile.
 */
package com.seltebex.paymentsdk.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.seltebex.paymentsdk.data.model.PaymentInfo
import com.seltebex.paymentsdk.data.model.UiState
import com.seltebex.paymentsdk.ui.theme.OmnisGreenBadge
import com.seltebex.paymentsdk.ui.theme.OmnisOrange
import com.seltebex.paymentsdk.ui.theme.OmnisTextSub
import com.seltebex.paymentsdk.ui.theme.SynergyBlue

/**
 * One row per sub-mode of the order's WALLET method; tapping one starts that wallet's payment.
 */
@Composable
fun WalletOptionsScreen(
    paymentInfo: PaymentInfo,
    uiState: UiState,
    onPayWallet: (String) -> Unit,
    onBack: () -> Unit,
) {
    ScreenColumn {
        ScreenHeader("Pay with a wallet", onBack)
        OrderSummary(paymentInfo)
        // Only the first WALLET entry is used. Without one, or when its sub-modes are null,
        // orEmpty leaves no rows.
        paymentInfo.eligiblePaymentMethods.firstOrNull { it.paymentMode == "WALLET" }?.paymentSubModes.orEmpty()
            .forEach { code ->
                val meta = walletMeta(code)
                // The code is passed on exactly as received, not uppercased.
                OptionRow(meta.label, meta.icon, meta.color) { onPayWallet(code) }
            }
        when (uiState) {
            is UiState.Loading -> CircularProgressIndicator(color = OmnisOrange)
            is UiState.Error -> Text(uiState.message, color = MaterialTheme.colorScheme.error)
            else -> {}
        }
    }
}

private fun walletMeta(code: String): WalletMeta {
    val label = walletInfo(code).displayName
    // Matching is on the uppercased code, so "botim" and "Botim" both get the blue phone icon. An
    // unknown code such as "MYWALLET" gets the label "Mywallet" and a cart icon.
    return when (code.uppercase()) {
        "BOTIM" -> WalletMeta(label, Icons.Filled.Phone, SynergyBlue)
        "UPI" -> WalletMeta(label, Icons.Filled.Phone, OmnisGreenBadge)
        else -> WalletMeta(label, Icons.Filled.ShoppingCart, OmnisTextSub)
    }
}
