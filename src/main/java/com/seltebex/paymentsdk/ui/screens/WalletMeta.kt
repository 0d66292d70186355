/*
 * Bundles a wallet label with a Compose vector icon and color.
 */
package com.seltebex.paymentsdk.ui.screens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

internal data class WalletMeta(val label: String, val icon: ImageVector, val color: Color)
