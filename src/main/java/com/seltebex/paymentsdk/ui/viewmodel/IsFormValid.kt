/*
 * Reports a card form as valid only when the number passes its check, the brand is not UNKNOWN,
 * and the expiry and CVV both pass.
 */
package com.seltebex.paymentsdk.ui.viewmodel

import com.seltebex.paymentsdk.data.model.CardBrand
import com.seltebex.paymentsdk.utils.OmnisCardUtils

internal fun PaymentUiViewModel.isFormValid(number: String, expiry: String, cvv: String, brand: CardBrand): Boolean {
        val isCardValid = OmnisCardUtils.isNumberValid(number) && brand != CardBrand.UNKNOWN
        return isCardValid && OmnisCardUtils.isExpiryValid(expiry) && OmnisCardUtils.isCvvValid(cvv)
    }
