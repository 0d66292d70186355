/*
 * Runs the wallet method: choosing a wallet makes the gateway answer with a responseLink that a
 * web view loads, and the reported page move decides the outcome. Success with Botim finishes the
 * activity and reports to the host callback, while other wallets fire the success deep link.
 * Cancel, failure, a wallet the order lacks, the case of the wallet name and unusual links from
 * gatewayAnswers are checked too.
 */
package com.seltebex.paymentsdk

import com.seltebex.paymentsdk.botim.BotimPaymentManager
import com.seltebex.paymentsdk.data.model.UiState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WalletPaymentTest : GatewayFlowSupport() {

    private fun openWalletOptions() {
        open("tok_sample_1")
        tap("Wallet")
        awaitText("Pay with a wallet")
    }

    @Test
    fun botimPaymentShowsTheWalletLinkAndSuccessFinishesTheActivity() {
        openWalletOptions()
        tap("Botim")
        awaitText("Pay with Botim")
        val ref = gateway.payments.keys.single()
        // The page is the gateway's wallet link for the new ref, and BotimPaymentManager holds
        // that same ref.
        assertEquals("${gateway.baseUrl}/wallet/pay/$ref", shadowOf(webView()).lastLoadedUrl)
        assertEquals(ref, BotimPaymentManager.currentPaymentRef)
        pageMovesTo("https://wallet.example/pay/success")
        await { finished }
        // The host hears success with ORD-1001, not the paymentRef, as transactionId.
        assertEquals(listOf("success:ORD-1001"), flowEnds())
    }

    @Test
    fun otherWalletSuccessFiresTheSuccessDeepLink() {
        openWalletOptions()
        tap("UPI")
        awaitText("Pay with UPI")
        pageMovesTo("https://wallet.example/pay/success")
        // The check follows at once, with no await, so the deep link must be started during the
        // override call itself.
        assertEquals("omnispay://payment/success?status=SUCCESS", startedUri())
    }

    @Test
    fun cancelReachesTheGatewayAndReturnsToWalletOptions() {
        openWalletOptions()
        tap("UPI")
        awaitText("Pay with UPI")
        tap("Cancel")
        awaitText("Pay with a wallet")
        // Cancel posts cancel-attempt, and the gateway's pendingAttempt, set when the wallet
        // payment was created, is null again.
        assertTrue("POST /api/v1/payin/order/tok_sample_1/cancel-attempt" in gateway.requests)
        assertNull(gateway.orders.getValue("tok_sample_1").pendingAttempt)
    }

    @Test
    fun failedWalletPaymentReturnsToWalletOptions() {
        openWalletOptions()
        tap("UPI")
        awaitText("Pay with UPI")
        pageMovesTo("https://wallet.example/pay/failure")
        awaitText("Pay with a wallet")
    }

    @Test
    fun walletTheOrderDoesNotListShowsTheGatewayMessage() {
        openWalletOptions()
        // PAYPAL is not among the order's paymentSubModes, so the gateway's message is shown.
        viewModel.initiateWalletPayment("PAYPAL")
        awaitText("Wallet PAYPAL is not offered for this order")
    }

    @Test
    fun botimIsMatchedWhateverItsCase() {
        openWalletOptions()
        // The gateway compares wallet names ignoring case, and the flow still treats botim as
        // Botim and records its ref.
        viewModel.initiateWalletPayment("botim")
        awaitText("Pay with Botim")
        assertEquals(gateway.payments.keys.single(), BotimPaymentManager.currentPaymentRef)
        pageMovesTo("https://wallet.example/pay/success")
        await { finished }
    }

    @Test
    fun walletLinkWithEscapesReachesThePageAsGiven() {
        openWalletOptions()
        // %2B, + and a trailing % that is not a valid escape must all reach the page unchanged.
        val link = "https://wallet.example/pay?ref=a%2Bb&note=x+y&off=5%"
        gatewayAnswers("""{"success":true,"paymentRef":"PAY-1","responseLink":"$link"}""")
        viewModel.initiateWalletPayment("UPI")
        awaitText("Pay with UPI")
        assertEquals(link, shadowOf(webView()).lastLoadedUrl)
    }

    @Test
    fun blankOrNullWalletLinkIsAnError() {
        openWalletOptions()
        // Both an empty link and the text null give the same error; resetError clears it so that
        // the next round's await cannot pass on the previous error.
        for (link in listOf("", "null")) {
            gatewayAnswers("""{"success":true,"paymentRef":"PAY-1","responseLink":"$link"}""")
            viewModel.initiateWalletPayment("UPI")
            await { viewModel.uiState.value == UiState.Error("Wallet deep link not found in response") }
            viewModel.resetError()
        }
    }
}
