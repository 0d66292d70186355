/*
 * Forwards each card number string to the view model as a reusable one-argument function object.
 */
package com.seltebex.paymentsdk.ui.navigation

import com.seltebex.paymentsdk.ui.viewmodel.PaymentUiViewModel

internal class OnCardNumberChange(
    private val viewModel: PaymentUiViewModel
) : Function1<String, Unit> {
    override fun invoke(
        cardNumber: String
    ) {
        viewModel.onCardNumberChange(cardNumber)
    }
}
