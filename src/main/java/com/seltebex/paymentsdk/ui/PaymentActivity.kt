package com.seltebex.paymentsdk.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.seltebex.paymentsdk.callback.PaymentCallback
import com.seltebex.paymentsdk.model.PaymentRequest
import com.seltebex.paymentsdk.ui.navigation.PaymentNavGraph
import com.seltebex.paymentsdk.ui.theme.OmnisPayTheme
import com.seltebex.paymentsdk.util.Logger

class PaymentActivity : ComponentActivity() {

    companion object {

        const val EXTRA_ORDER_TOKEN = "extra_order_token"
        /**
         * Set by start() instead of travelling in the Intent; only one request and callback are
         * held at a time.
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

            activity.startActivity(
                Intent(activity, PaymentActivity::class.java)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // An absent extra falls back to an empty token.
        val orderToken = intent.getStringExtra(EXTRA_ORDER_TOKEN) ?: ""

        Logger.d("PaymentActivity started | orderToken=$orderToken")

        setContent {

            // The nav graph decides when the flow ends by calling onExit.
            OmnisPayTheme {
                PaymentNavGraph(
                    orderToken = orderToken,
                    onExit     = { finish() }
                )
            }
        }
    }
}
