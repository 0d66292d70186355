/*
 * Builds the crypto options screen on each recomposition from the shared state and the view
 * model's payment info; the pay action goes to the view model and the back action pops one entry
 * from the nav controller.
 */
package com.seltebex.paymentsdk.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.seltebex.paymentsdk.data.model.UiState
import com.seltebex.paymentsdk.ui.screens.CryptoOptionsScreen
import com.seltebex.paymentsdk.ui.viewmodel.PaymentUiViewModel

/**
 * Thin facade for the CryptoOptions destination.
 *
 * Reads loading-state from the shared UI state, passes it as a plain [Boolean]
 * to the pure [CryptoOptionsScreen] composable.
 */
@Suppress("FunctionName")
internal class CryptoOptionsRoute(
    private val viewModel: PaymentUiViewModel,
    private val navController: NavHostController,
    private val uiStateDelegate: State<UiState>,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val uiState = uiStateDelegate.value
        // Any state other than Loading, errors included, shows the screen as not loading.
        val isLoading = uiState is UiState.Loading
        val paymentInfo = viewModel.paymentInfo

        // Keyed on the view model, so the same lambda instance is passed across recompositions
        // while the view model is unchanged.
        val onPay = remember(viewModel) {
            { viewModel.initiateCryptoPayment() }
        }
        val onBack = remember(navController) {
            {
                navController.popBackStack()
                // popBackStack returns a Boolean; ending with Unit makes this lambda a () -> Unit.
                Unit
            }
        }

        CryptoOptionsScreen(
            paymentInfo = paymentInfo,
            isLoading = isLoading,
            onPayWithCrypto = onPay,
            onBack = onBack,
        )
    }
}
