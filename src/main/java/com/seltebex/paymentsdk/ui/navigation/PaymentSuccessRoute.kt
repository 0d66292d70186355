package com.seltebex.paymentsdk.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.seltebex.paymentsdk.data.model.UiState
import com.seltebex.paymentsdk.ui.screens.PaymentSuccessScreen
import com.seltebex.paymentsdk.ui.viewmodel.PaymentUiViewModel

/**
 * Thin facade for the PaymentSuccess destination.
 *
 * Reads the [UiState] from the shared state and passes plain lambdas
 * + data to the pure [PaymentSuccessScreen] composable. Renders nothing
 * unless the state is [UiState.PaymentSuccess].
 */
@Suppress("FunctionName")
internal class PaymentSuccessRoute(
    private val viewModel: PaymentUiViewModel,
    private val navController: NavHostController,
    private val uiStateDelegate: State<UiState>,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val uiState = uiStateDelegate.value
        val successState = uiState as? UiState.PaymentSuccess ?: return

        val onDone = remember(viewModel, navController) {
            {
                viewModel.resetError()
                navController.popBackStack(
                    route = Screen.OmnisLoading.route,
                    inclusive = true,
                )
                Unit
            }
        }

        PaymentSuccessScreen(
            response = successState.response,
            onDone = onDone,
        )
    }
}
