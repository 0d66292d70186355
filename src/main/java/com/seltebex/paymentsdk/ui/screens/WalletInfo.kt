/*
 * Holds a wallet's display name plus a package name that may be null.
 */
package com.seltebex.paymentsdk.ui.screens

internal data class WalletInfo(val displayName: String, val packageName: String?)
