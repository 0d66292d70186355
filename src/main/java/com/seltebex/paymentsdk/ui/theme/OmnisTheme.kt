/*
 * Defines a fixed colour palette for the payment UI and wraps Compose content in a Material 3
 * theme built from it. Only the primary, background and surface roles and their on-colours are
 * set; every other role keeps the lightColorScheme default.
 */
package com.seltebex.paymentsdk.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val SynergyBg           = Color(0xFFFFFFFF)
val SynergyBlue         = Color(0xFF1565C0)   // blue
val SynergyCardBg       = Color(0xFFFFFFFF)
val SynergySectionBg    = Color(0xFFEAEAEA)   // light grey

// Pay Now button
val PayNowBlue   = Color(0xFF2962FF)
val PayNowOrange = Color(0xFFE8491D)

val OmnisBgPeach        = Color(0xFFFAEDE4)
val OmnisWhite          = Color(0xFFFFFFFF)
val OmnisCardGrey       = Color(0xFFF0F0F0)
val OmnisText           = Color(0xFF1A1A1A)
val OmnisTextSub        = Color(0xFF555555)
val OmnisTextMuted      = Color(0xFF9E9E9E)
val OmnisDivider        = Color(0xFFE0E0E0)
val OmnisBorder         = Color(0xFFDDDDDD)
/**
 * Aliases PayNowOrange, so editing that constant also changes the theme's primary colour.
 */
val OmnisOrange         = PayNowOrange
val OmnisGreenBadge     = Color(0xFF27AE60)
val CardIconGreyBg      = Color(0xFFCCCCCC)
val MastercardRed        = Color(0xFFEB001B)
val MastercardYellow     = Color(0xFFF79E1B)

private val LightColors = lightColorScheme(
    primary       = OmnisOrange,
    onPrimary     = OmnisWhite,
    background    = OmnisWhite,
    onBackground  = OmnisText,
    surface       = OmnisWhite,
    onSurface     = OmnisText,
)

@Composable
fun OmnisPayTheme(content: @Composable () -> Unit) {
    // The light scheme is applied unconditionally, with no dark variant, whatever the system
    // setting.
    MaterialTheme(
        colorScheme = LightColors,
        content = content
    )
}
