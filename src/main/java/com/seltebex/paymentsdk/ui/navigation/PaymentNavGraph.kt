package com.seltebex.paymentsdk.ui.navigation

import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.seltebex.paymentsdk.data.model.CardPaymentResponse
import com.seltebex.paymentsdk.data.model.UiState
import com.seltebex.paymentsdk.ui.screens.PaymentConfirmingScreen
import com.seltebex.paymentsdk.ui.screens.PaymentSuccessCard
import com.seltebex.paymentsdk.ui.viewmodel.PaymentUiViewModel

/**
 * Navigation graph that wires together the payment screens.
 *
 * @param viewModel ViewModel shared across all destinations.
 * @param orderToken Order token forwarded by the host app.
 * @param onExit Callback invoked when the user exits the payment flow.
 */
@Composable
fun PaymentNavGraph(
    viewModel: PaymentUiViewModel = viewModel(),
    orderToken: String = "",
    onExit: () -> Unit = {}
) {
    // This is remembered above the early returns, so the back stack survives while the confirming
    // or success view replaces the NavHost.
    val navController = rememberNavController()
    val uiStateHolder = viewModel.uiState.collectAsStateWithLifecycle()
    val uiState by uiStateHolder
    val checkoutReady = viewModel.checkoutReady.collectAsStateWithLifecycle()
    val context = LocalContext.current

    // Hand the order token to the view model once it is available
    LaunchedEffect(orderToken) {
        // A blank token, including the default empty one, is never passed on, so the view model
        // keeps whatever token it already has.
        if (orderToken.isNotBlank()) viewModel.setOrderToken(orderToken)
    }

    // Redirect to the appropriate in-app payment screen when a wallet/crypto URL arrives
    LaunchedEffect(uiState) {
        when (val state = uiState) {
            is UiState.CryptoRedirect -> {
                navController.navigate(Screen.CryptoPayment.createRoute(state.url)) {
                    launchSingleTop = true
                }
                // resetError runs only after navigate, so the route is built from the redirect
                // state first. launchSingleTop stops a second copy of the same destination being
                // stacked if this effect runs again.
                viewModel.resetError()
            }
            is UiState.WalletRedirect -> {
                navController.navigate(
                    Screen.WalletPayment.createRoute(state.redirectUrl, state.subMode)
                ) { launchSingleTop = true }
                // As with the crypto branch, the route takes both the redirect URL and the sub
                // mode before the error state is reset.
                viewModel.resetError()
            }
            else -> {}
        }
    }

    // Crypto confirming state — show the confirming screen
    if (uiState is UiState.CryptoConfirming) {
        // Returning here drops the NavHost from composition until uiState leaves CryptoConfirming.
        PaymentConfirmingScreen()
        return
    }

    // Crypto in-app success — show the success card inline
    (uiState as? UiState.CryptoSuccess)?.let { state ->
        val fakeResponse = CardPaymentResponse(
            status = "SUCCESS",
            transactionId = "",
            paymentSessionId = state.orderRef,
            amount = state.amount,
            currency = state.currency,
            message = "Your crypto payment was confirmed.",
            cardSaved = false
        )
        // The success card is built locally because crypto success carries no card response. The
        // transaction reference stays empty and the status is fixed to SUCCESS.
        PaymentSuccessCard(
            response = fakeResponse,
            onPrimaryAction = {
                val deepLinkIntent = Intent(Intent.ACTION_VIEW, Uri.parse("omnispay://payment/success?status=SUCCESS")).apply {
                    // Together with CLEAR_TOP, if the deep-link target is already in the task, the
                    // activities above it are finished and that instance gets the intent instead
                    // of a new one being created. startActivity throws ActivityNotFoundException
                    // if nothing handles the scheme.
                    addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }
                context.startActivity(deepLinkIntent)
            }
        )
        return
    }

    // Every path starts at the loading screen and only moves on through its onNavigateToPaymentOptions callback.
    NavHost(navController = navController, startDestination = Screen.OmnisLoading.route) {

        // Each destination is drawn by its facade, which hands plain data and callbacks to its screen.
        composable(Screen.OmnisLoading.route) { OmnisLoadingDestination(orderToken, navController, checkoutReady)(this, it) }
        composable(Screen.PaymentOptions.route) { PaymentOptionsDestination(viewModel, navController, onExit)(this, it) }
        composable(Screen.WalletOptions.route) { WalletOptionsDestination(viewModel, navController, uiStateHolder)(this, it) }
        composable(Screen.CardEntry.route) {
            with(PaymentNavGraphContent(viewModel, navController, context, onExit, uiStateHolder)) { invoke(it) }
        }
        composable(Screen.CryptoOptions.route) { CryptoOptionsRoute(viewModel, navController, uiStateHolder)(this, it) }
        composable(Screen.PaymentSuccess.route) { PaymentSuccessRoute(viewModel, navController, uiStateHolder)(this, it) }
        composable(Screen.WalletPayment.route) { WalletPaymentRoute(onExit, context, navController, viewModel)(this, it) }
        composable(Screen.CryptoPayment.route) { CryptoPaymentRoute(viewModel, navController)(this, it) }
    }
}
