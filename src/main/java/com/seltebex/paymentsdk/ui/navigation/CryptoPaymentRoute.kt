package com.seltebex.paymentsdk.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.seltebex.paymentsdk.ui.screens.CryptoPaymentScreen
import com.seltebex.paymentsdk.ui.viewmodel.PaymentUiViewModel

/**
 * Thin facade for the CryptoPayment destination.
 *
 * Extracts the URL from the back stack, constructs lambda callbacks, and
 * delegates to the pure [CryptoPaymentScreen] composable. All back-navigation
 * and ViewModel logic stays here.
 */
@Suppress("FunctionName")
internal class CryptoPaymentRoute(
    private val viewModel: PaymentUiViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStack: NavBackStackEntry) {
        // Navigation has already decoded the argument, so it is the crypto URL as given.
        val cryptoUrl = backStack.arguments?.getString("url") ?: ""

        val onCancel = remember(viewModel, navController) {
            {
                viewModel.cancelCryptoAttempt {
                    navController.popBackStack()
                    viewModel.resetError()
                }
            }
        }

        val onSuccess = remember(viewModel) {
            { viewModel.emitCryptoSuccess() }
        }

        val onError = remember(navController, viewModel) {
            {
                _: String ->
                navController.popBackStack()
                viewModel.resetError()
            }
        }

        CryptoPaymentScreen(
            url = cryptoUrl,
            onCancel = onCancel,
            onSuccess = onSuccess,
            onError = onError,
        )
    }
}
