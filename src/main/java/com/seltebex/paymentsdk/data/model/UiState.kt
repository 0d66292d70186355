/*
 * Models each stage of a payment flow as one closed set of states: card sessions, 3DS
 * authentication, crypto payments and wallet redirects, where each subtype carries only the data
 * its stage needs. Because the class is sealed, a `when` over a UiState can be checked as
 * exhaustive.
 */
package com.seltebex.paymentsdk.data.model

sealed class UiState {
    object Idle : UiState()
    object Loading : UiState()
    data class SessionReady(val sessionId: String) : UiState()
    data class ConfirmingPayment(val response: CardPaymentResponse) : UiState()
    data class PaymentSuccess(val response: CardPaymentResponse) : UiState()
    /**
     * redirectUrl defaults to null, so this state can be built without a redirect target.
     */
    data class AuthRequired(val paymentRef: String, val threeDsSessionId: String, val cardLastFour: String, val redirectUrl: String? = null) : UiState()
    data class Error(val message: String) : UiState()

    // Crypto states
    data class CryptoRedirect(val url: String) : UiState()
    object CryptoConfirming : UiState()
    /**
     * Every field has a default, so CryptoSuccess() can be created with no arguments.
     */
    data class CryptoSuccess(val amount: Double = 0.0, val currency: String = "", val orderRef: String = "") : UiState()

    // 3DS authentication failed
    data class ThreeDsFailed(val message: String?) : UiState()

    // Wallet redirect — user needs to follow redirectUrl
    data class WalletRedirect(val redirectUrl: String, val subMode: String, val paymentRef: String = "") : UiState()
}
