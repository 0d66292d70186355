/*
 * Shows the loading screen for its navigation route and, once the screen asks to move on,
 * navigates to payment options while removing the loading route beneath it.
 */
package com.seltebex.paymentsdk.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.seltebex.paymentsdk.ui.screens.OmnisLoadingScreen

internal class OmnisLoadingDestination(
    private val orderToken: String,
    private val navController: NavHostController,
    private val checkoutReady: State<Boolean>
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
                // A blank order token counts as ready at once, so the screen never waits on
                // checkoutReady; reading its value inside the composable makes this recompose when
                // the flag changes.
                val isReady = checkoutReady.value || orderToken.isBlank()
        OmnisLoadingScreen(
            isReady = isReady,
            onNavigateToPaymentOptions = {
                // Drop the loading screen from the back stack once past it
                navController.navigate(Screen.PaymentOptions.route) {
                    popUpTo(Screen.OmnisLoading.route) { inclusive = true }
                }
            }
        )
    }
}
