/*
 * Forwards each save-card toggle value to the view model as a reusable one-argument function
 * object.
 */
package com.seltebex.paymentsdk.ui.navigation

import com.seltebex.paymentsdk.ui.viewmodel.PaymentUiViewModel

internal class OnSaveCardChange(
    private val viewModel: PaymentUiViewModel
) : Function1<Boolean, Unit> {
    override fun invoke(
        saveCard: Boolean
    ) {
        viewModel.onSaveCardChange(saveCard)
    }
}
