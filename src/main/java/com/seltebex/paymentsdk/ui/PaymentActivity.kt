/*
 * Hosts the payment UI flow and reports how it ended to the host app. start stores the request and
 * callback in companion fields, then launches the activity with the order id as an extra. onCreate
 * passes that token to PaymentNavGraph, which ends the flow through onExit. When the activity
 * finishes, onDestroy maps the view model's last UI state to one callback method and clears both
 * stored references.
 */
package com.seltebex.paymentsdk.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.seltebex.paymentsdk.callback.PaymentCallback
import com.seltebex.paymentsdk.data.model.UiState
import com.seltebex.paymentsdk.model.PaymentRequest
import com.seltebex.paymentsdk.model.PaymentResponse
import com.seltebex.paymentsdk.ui.navigation.PaymentNavGraph
import com.seltebex.paymentsdk.ui.theme.OmnisPayTheme
import com.seltebex.paymentsdk.ui.viewmodel.PaymentUiViewModel
import com.seltebex.paymentsdk.util.Logger

class PaymentActivity : ComponentActivity() {

    companion object {

        const val EXTRA_ORDER_TOKEN = "extra_order_token"
        /**
         * These are static rather than in the Intent, so a second start before the first flow ends
         * overwrites them.
         */
        private var request: PaymentRequest? = null

        private var callback: PaymentCallback? = null

        fun start(
            activity: Activity,
            paymentRequest: PaymentRequest,
            paymentCallback: PaymentCallback
        ) {
            callback = paymentCallback
            request  = paymentRequest

            // The request's orderId is the order token that the checkout is loaded with.
            activity.startActivity(
                Intent(activity, PaymentActivity::class.java).putExtra(EXTRA_ORDER_TOKEN, paymentRequest.orderId)
            )
        }
    }

    private val viewModel: PaymentUiViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra becomes an empty token, not null.
        val orderToken = intent.getStringExtra(EXTRA_ORDER_TOKEN) ?: ""

        Logger.d("PaymentActivity started | orderToken=$orderToken")

        setContent {

            // The nav graph decides when the flow ends by calling onExit.
            OmnisPayTheme {
                PaymentNavGraph(
                    viewModel  = viewModel,
                    orderToken = orderToken,
                    onExit     = { finish() }
                )
            }
        }
    }

    override fun onDestroy() {
        // A finished flow tells the host how it ended, then lets go of its request and callback.
        if (isFinishing) {
            // Card states pass their response straight through, and crypto states build one from
            // orderRef. Any other state counts as success only if walletPaid is set, and otherwise
            // as a cancel.
            when (val state = viewModel.uiState.value) {
                is UiState.ConfirmingPayment -> callback?.onSuccess(state.response)
                is UiState.PaymentSuccess -> callback?.onSuccess(state.response)
                UiState.CryptoConfirming, is UiState.CryptoSuccess ->
                    callback?.onSuccess(PaymentResponse(viewModel.paymentInfo.orderRef, "SUCCESS", "Crypto payment confirmed"))
                is UiState.Error -> callback?.onFailure(state.message)
                is UiState.ThreeDsFailed -> callback?.onFailure(state.message ?: "3DS Authentication Failed")
                else -> if (viewModel.walletPaid) {
                    callback?.onSuccess(PaymentResponse(viewModel.paymentInfo.orderRef, "SUCCESS", "Wallet payment completed"))
                } else callback?.onCancel()
            }
            // This stops the static field from keeping the host's callback alive after the flow
            // ends.
            callback = null
            request  = null
        }
        super.onDestroy()
    }
}
