/*
 * Runs the crypto method from the payment options. The gateway answers with a cryptoPaymentUrl
 * that a web view loads, and a report that the page moved to a success or failure address decides
 * the outcome. Cancel, an order without crypto, and canned answers from gatewayAnswers with an
 * escaped or blank URL are checked too.
 */
package com.seltebex.paymentsdk

import androidx.compose.ui.test.onNodeWithText
import com.seltebex.paymentsdk.data.model.UiState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CryptoPaymentTest : GatewayFlowSupport() {

    private fun openCryptoPage(): String {
        open("tok_sample_1")
        tap("Crypto")
        awaitText("Crypto payment")
        // The initiate call creates exactly one payment, and its ref names the crypto page.
        return gateway.payments.keys.single()
    }

    @Test
    fun cryptoSuccessShowsTheOrderOnTheSuccessCardAndFiresTheDeepLink() {
        val ref = openCryptoPage()
        assertEquals("${gateway.baseUrl}/crypto/pay/$ref", shadowOf(webView()).lastLoadedUrl)
        pageMovesTo("https://crypto.example/pay/success")
        awaitText("Confirming your payment")
        awaitText("Payment successful")
        compose.onNodeWithText("149.99 AED").assertExists()
        compose.onNodeWithText("Reference: ORD-1001").assertExists()
        tap("Done")
        assertEquals("omnispay://payment/success?status=SUCCESS", startedUri())
    }

    @Test
    fun cancelReachesTheGatewayAndReturnsToPaymentOptions() {
        openCryptoPage()
        tap("Cancel")
        awaitText("Choose how to pay")
        // Cancel posts cancel-attempt for the order token, which clears the gateway's pending
        // attempt.
        assertTrue("POST /api/v1/payin/order/tok_sample_1/cancel-attempt" in gateway.requests)
    }

    @Test
    fun failedCryptoPaymentReturnsToPaymentOptions() {
        openCryptoPage()
        pageMovesTo("https://crypto.example/pay/failure")
        awaitText("Choose how to pay")
    }

    @Test
    fun orderWithoutCryptoGivesTheGatewayMessageAndNoRedirect() {
        open("tok_sample_2")
        awaitText("Choose how to pay")
        // tok_sample_2 lists no CRYPTO method, so the gateway answers success false with this
        // message, which becomes UiState.Error and opens no page.
        viewModel.initiateCryptoPayment()
        await { viewModel.uiState.value == UiState.Error("CRYPTO is not offered for this order") }
        compose.onNodeWithText("Crypto payment").assertDoesNotExist()
    }

    @Test
    fun cryptoUrlWithEscapesReachesThePageAsGiven() {
        open("tok_sample_1")
        awaitText("Choose how to pay")
        val link = "https://crypto.example/pay?memo=a%2Bb+c"
        // From here every request gets this one body; the page must load %2B and + exactly as
        // given.
        gatewayAnswers("""{"success":true,"paymentRef":"PAY-1","cryptoPaymentUrl":"$link"}""")
        viewModel.initiateCryptoPayment()
        awaitText("Crypto payment")
        assertEquals(link, shadowOf(webView()).lastLoadedUrl)
    }

    @Test
    fun blankCryptoUrlIsAnError() {
        open("tok_sample_1")
        awaitText("Choose how to pay")
        // An empty cryptoPaymentUrl is an error even though the answer has success true.
        gatewayAnswers("""{"success":true,"paymentRef":"PAY-1","cryptoPaymentUrl":""}""")
        viewModel.initiateCryptoPayment()
        await { viewModel.uiState.value == UiState.Error("Crypto payment URL not found in response") }
    }
}
