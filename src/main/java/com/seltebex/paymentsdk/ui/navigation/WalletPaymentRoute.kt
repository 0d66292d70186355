package com.seltebex.paymentsdk.ui.navigation

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.seltebex.paymentsdk.ui.screens.WalletPaymentScreen
import com.seltebex.paymentsdk.ui.viewmodel.PaymentUiViewModel

/**
 * Thin facade for the WalletPayment destination.
 *
 * Reads the wallet code and the URL from the back stack, constructs
 * plain lambda callbacks, and passes them to the pure [WalletPaymentScreen]
 * composable. All navigation logic stays here.
 */
@Suppress("FunctionName")
internal class WalletPaymentRoute(
    private val onExit: () -> Unit,
    private val context: Context,
    private val navController: NavHostController,
    private val viewModel: PaymentUiViewModel,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStack: NavBackStackEntry) {
        // Navigation has already decoded the argument, so it is the wallet URL as given.
        val walletUrl = backStack.arguments?.getString("url") ?: ""
        val walletCode = backStack.arguments?.getString("walletCode") ?: ""

        // BOTIM returns through onExit instead of the success deep link.
        val isBotim = walletCode.uppercase() == "BOTIM"

        val onSuccess = remember(isBotim, onExit, context, viewModel) {
            {
                viewModel.walletPaid = true
                if (isBotim) {
                    // BOTIM: hand control back through the exit callback.
                    Log.d("BOTIM_DEEP_LINK", "[NavGraph] BOTIM onSuccess → onExit")
                    onExit()
                } else {
                    // Non-BOTIM: launch success deep link.
                    val successIntent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("omnispay://payment/success?status=SUCCESS"),
                    ).apply {
                        addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    }
                    context.startActivity(successIntent)
                }
            }
        }

        val onFailure = remember(navController, viewModel) {
            {
                _: String ->
                navController.popBackStack()
                viewModel.resetError()
            }
        }

        val onCancel = remember(viewModel, navController) {
            {
                viewModel.cancelCryptoAttempt {
                    navController.popBackStack()
                    viewModel.resetError()
                }
            }
        }

        WalletPaymentScreen(
            walletUrl = walletUrl,
            walletCode = walletCode,
            onSuccess = onSuccess,
            onFailure = onFailure,
            onCancel = onCancel,
        )
    }
}
