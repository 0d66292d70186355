/*
 * Draws the wallet options screen for its route with the current UI state and payment info, starts
 * a wallet payment for the chosen sub-mode, and pops back on Back.
 */
package com.seltebex.paymentsdk.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.seltebex.paymentsdk.data.model.UiState
import com.seltebex.paymentsdk.ui.screens.WalletOptionsScreen
import com.seltebex.paymentsdk.ui.viewmodel.PaymentUiViewModel

internal class WalletOptionsDestination(
    private val viewModel: PaymentUiViewModel,
    private val navController: NavHostController,
    private val uiState: State<UiState>
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
                // Reading uiState.value here makes the screen recompose when the shared state
                // changes; popBackStack returns to whichever entry pushed this route, such as
                // payment options.
                WalletOptionsScreen(
            paymentInfo = viewModel.paymentInfo,
            uiState = uiState.value,
            onPayWallet = { subMode ->
                viewModel.initiateWalletPayment(subMode)
            },
            onBack = {
                navController.popBackStack()
            }
        )
    }
}
