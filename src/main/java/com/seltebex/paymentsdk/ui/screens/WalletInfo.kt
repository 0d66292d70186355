package com.seltebex.paymentsdk.ui.screens

/**
 * Pairs a wallet's display name with an optional package name.
 */
private data class WalletInfo(val displayName: String, val packageName: String?)
