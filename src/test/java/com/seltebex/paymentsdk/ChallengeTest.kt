/*
 * Checks the 3DS step of a card payment, in which the gateway answers with a challenge and the
 * view model's uiState becomes AuthRequired. payWith fills in a card, pays and returns the
 * paymentRef the gateway created. The tests cover redirect pages that end in success or failure, a
 * query that carries a return address, right and wrong OTP codes, and which URL the challenge page
 * gets. They also check that challenge answers do nothing when no challenge is pending.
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
class ChallengeTest : GatewayFlowSupport() {

    private fun payWith(number: String): String {
        openCardEntry()
        fillCard(number, "1230", "123")
        tap("Pay 149.99 AED")
        await { viewModel.uiState.value is UiState.AuthRequired }
        return gateway.payments.keys.single()
    }

    @Test
    fun redirectChallengeThatSucceedsCompletesThePayment() {
        val ref = payWith("4000000000003220")
        // The web view loads the gateway's redirectUrl for this same ref.
        assertEquals("${gateway.baseUrl}/3ds/challenge/$ref", shadowOf(webView()).lastLoadedUrl)
        // Only the move is reported to the web view client; the issuer's page itself is never
        // loaded.
        pageMovesTo("https://issuer.example/3ds/success")
        awaitText("Confirming your payment")
        awaitText("Payment successful")
        tap("Done")
        assertEquals("omnispay://payment/success?status=SUCCESS", startedUri())
    }

    @Test
    fun redirectChallengeThatFailsOffersARetryWithAnEmptyForm() {
        payWith("4000000000003220")
        pageMovesTo("https://issuer.example/3ds/failure")
        awaitText("3DS Failed")
        // Try again goes back to the card form with the number cleared and uiState Idle.
        tap("Try again")
        awaitText("Card number")
        assertEquals("", viewModel.cardNumber.value)
        assertEquals(UiState.Idle, viewModel.uiState.value)
    }

    @Test
    fun returnAddressInTheQueryDoesNotEndTheChallenge() {
        payWith("4000000000003220")
        // The success address appears only inside the query, and neither the override nor
        // onPageFinished for this page may end the challenge, so uiState stays AuthRequired.
        val page = "https://issuer.example/3ds/acs?returnUrl=https://shop.example/success"
        pageMovesTo(page)
        webView().let { it.webViewClient.onPageFinished(it, page) }
        assertTrue(viewModel.uiState.value is UiState.AuthRequired)
    }

    @Test
    fun otpChallengeTakesTheIssuersCode() {
        val ref = payWith("4111111111111111")
        awaitText("Enter the code sent for the card ending 1111")
        // The gateway stores the code it issued on the pending Payment, so the test reads it from
        // there.
        type("Code", gateway.payments.getValue(ref).otp!!)
        tap("Verify")
        awaitText("Payment successful")
        assertEquals("PAID", gateway.orders.getValue("tok_sample_1").status)
    }

    @Test
    fun wrongOtpShowsTheGatewayMessage() {
        val ref = payWith("4111111111111111")
        // Picks a six-digit code that differs from the issued one, whichever that was.
        type("Code", if (gateway.payments.getValue(ref).otp == "000000") "111111" else "000000")
        tap("Verify")
        awaitText("The code is not valid for this payment")
        assertEquals("OPEN", gateway.orders.getValue("tok_sample_1").status)
    }

    @Test
    fun redirectUrlComesBeforeAcsUrlBeforeTheUrlBuiltFromTheSession() {
        openCardEntry()
        fun challengeUrl(number: String): String {
            // resetCardFields empties the form so that each number is submitted on its own,
            // driving the view model directly rather than the UI.
            viewModel.resetCardFields()
            viewModel.onCardNumberChange(number)
            viewModel.onExpiryChange("1230")
            viewModel.onCvvChange("123")
            viewModel.submitCardPayment()
            await { viewModel.uiState.value is UiState.AuthRequired }
            return (viewModel.uiState.value as UiState.AuthRequired).redirectUrl!!
        }
        // The three numbers lead to different challenge answers: redirectUrl is used when present,
        // acsUrl when only that is given, and otherwise a URL built from threeDsSessionId, which
        // the gateway sets to 3ds_ plus the ref.
        assertTrue(challengeUrl("4000000000003220").startsWith("${gateway.baseUrl}/3ds/challenge/"))
        assertTrue(challengeUrl("4000007700000000").startsWith("${gateway.baseUrl}/3ds/acs/"))
        assertTrue(challengeUrl("4000008800000007").contains("session=3ds_PAY-"))
    }

    @Test
    fun challengeAnswersAreIgnoredUnlessAChallengeIsPending() {
        openCardEntry()
        // With uiState Idle, verifyOtp and handleThreeDsSuccess change nothing, and no OTP request
        // reaches the gateway.
        viewModel.verifyOtp("123456")
        viewModel.handleThreeDsSuccess()
        assertEquals(UiState.Idle, viewModel.uiState.value)
        assertTrue(gateway.requests.none { it.contains("validate/otp") })
    }
}
