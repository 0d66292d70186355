/*
 * Draws the payment options screen for its navigation route and maps each choice to an action:
 * card and wallet push new routes, while crypto and cancel are handed to the view model.
 */
package com.seltebex.paymentsdk.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.seltebex.paymentsdk.ui.screens.PaymentOptionsScreen
import com.seltebex.paymentsdk.ui.viewmodel.PaymentUiViewModel

internal class PaymentOptionsDestination(
    private val viewModel: PaymentUiViewModel,
    private val navController: NavHostController,
    private val onExit: () -> Unit
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
                // paymentInfo is read from the view model each time this composes rather than
                // being fixed when the destination is built.
                PaymentOptionsScreen(
            paymentInfo = viewModel.paymentInfo,
            onCard = {
                navController.navigate(Screen.CardEntry.route)
            },
            onWallet = {
                navController.navigate(Screen.WalletOptions.route)
            },
            onCryptoPayment = {
                viewModel.initiateCryptoPayment()
            },
            onCancel = {
                viewModel.cancelOrder {
                    // onExit sits inside the cancelOrder callback rather than being called
                    // directly, so leaving happens only if and when cancelOrder invokes that
                    // lambda.
                    onExit()
                }
            }
        )
    }
}
