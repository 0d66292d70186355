package com.seltebex.paymentsdk.ui.screens

import androidx.compose.runtime.Composable

/**
 * The wallet's payment link in a web view, under the wallet's name and a cancel control.
 */
@Composable
fun WalletPaymentScreen(
    walletUrl: String,
    walletCode: String,
    onSuccess: () -> Unit,
    onFailure: (String) -> Unit,
    onCancel: () -> Unit,
) {
    WebPage("Pay with ${walletInfo(walletCode).displayName}", walletUrl, onSuccess, onFailure, onCancel)
}

internal fun walletInfo(code: String): WalletInfo = when (code.uppercase()) {
    "BOTIM" -> WalletInfo("Botim", null)
    "UPI" -> WalletInfo("UPI", null)
    else -> WalletInfo(code.lowercase().replaceFirstChar { it.uppercase() }, null)
}
