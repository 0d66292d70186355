/*
 * Renders the card entry destination of the payment navigation graph. It collects the view model's
 * form flows as lifecycle-aware state, reads the shared UI state, and passes both to
 * CardEntryScreen. The screen's callbacks lead back to the view model, the nav controller or the
 * context. Each callback is remembered and keyed on what it captures, so it keeps the same
 * identity across recompositions until that dependency changes.
 */
package com.seltebex.paymentsdk.ui.navigation

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.seltebex.paymentsdk.data.model.UiState
import com.seltebex.paymentsdk.ui.screens.CardEntryScreen
import com.seltebex.paymentsdk.ui.viewmodel.PaymentUiViewModel

/**
 * Holds the destination's dependencies; uiState is a Compose State read on each composition, not a
 * flow collected here.
 */
internal class PaymentNavGraphContent(
    private val viewModel: PaymentUiViewModel,
    private val navController: NavHostController,
    private val context: Context,
    private val onExit: () -> Unit,
    private val uiState: State<UiState>,
) {
    /**
     * Has the shape of a navigation destination's content block, so an instance can be passed
     * where that lambda is expected.
     */
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // Collection pauses while the lifecycle is below STARTED; any new value recomposes the
        // screen.
        val cardNumber by viewModel.cardNumber.collectAsStateWithLifecycle()
        val expiry by viewModel.expiry.collectAsStateWithLifecycle()
        val cvv by viewModel.cvv.collectAsStateWithLifecycle()
        val saveCard by viewModel.saveCard.collectAsStateWithLifecycle()
        val cardBrand by viewModel.cardBrand.collectAsStateWithLifecycle()
        val formValid by viewModel.isFormValid.collectAsStateWithLifecycle()
        // Derived from the same uiState value passed to the screen, so both agree within one
        // composition.
        val isLoading = uiState.value is UiState.Loading
        CardEntryScreen(
            paymentInfo = viewModel.paymentInfo,
            uiState = uiState.value,
            cardNumber = cardNumber,
            expiry = expiry,
            cvv = cvv,
            saveCard = saveCard,
            cardBrand = cardBrand,
            isFormValid = formValid,
            isLoading = isLoading,
            onCardNumberChange = remember(viewModel) { OnCardNumberChange(viewModel) },
            onExpiryChange = remember(viewModel) { OnExpiryChange(viewModel) },
            onCvvChange = remember(viewModel) { OnCvvChange(viewModel) },
            onSaveCardChange = remember(viewModel) { OnSaveCardChange(viewModel) },
            onSubmit = remember(viewModel) { { viewModel.submitCardPayment() } },
            onOtpSubmit = remember(viewModel) { { otp: String -> viewModel.verifyOtp(otp) } },
            onThreeDsSuccess = remember(viewModel) { { viewModel.handleThreeDsSuccess() } },
            onThreeDsError = remember(viewModel) { { msg: String? -> viewModel.handleThreeDsError(msg) } },
            onBackClick = remember(navController) { { navController.popBackStack() } },
            onSuccessDeepLink = remember(context) {
                {
                    val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("omnispay://payment/success?status=SUCCESS"),
                    ).apply {
                        // SINGLE_TOP with CLEAR_TOP reuses an existing matching activity in the
                        // task and removes those above it, instead of stacking a new copy.
                        addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    }
                    context.startActivity(intent)
                }
            },
            // Reset the form and reload the card entry screen in place
            onNavigateToScreen = remember(viewModel, navController) {
                {
                    // Fields are cleared before navigating so the recreated destination reads
                    // empty values.
                    viewModel.resetCardFields()
                    navController.navigate(Screen.CardEntry.route) {
                        // Inclusive popUpTo removes the current CardEntry entry before the new one
                        // is added, leaving a single copy on the back stack.
                        popUpTo(Screen.CardEntry.route) { inclusive = true }
                    }
                }
            },
            // Reset the form before exiting
            onExit = remember(viewModel, onExit) {
                {
                    // Keyed on onExit as well, so a new exit callback from the caller replaces the
                    // captured one.
                    viewModel.resetCardFields()
                    onExit()
                }
            },
        )

    }
}
