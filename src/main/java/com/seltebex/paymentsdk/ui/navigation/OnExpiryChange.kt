/*
 * Forwards each expiry string to the view model as a reusable one-argument function object.
 */
package com.seltebex.paymentsdk.ui.navigation

import com.seltebex.paymentsdk.ui.viewmodel.PaymentUiViewModel

internal class OnExpiryChange(
    private val viewModel: PaymentUiViewModel
) : Function1<String, Unit> {
    override fun invoke(
        expiry: String
    ) {
        viewModel.onExpiryChange(expiry)
    }
}
