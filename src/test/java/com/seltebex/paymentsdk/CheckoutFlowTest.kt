/*
 * Opens the checkout by order token: a known token shows a loading text, then the store, the
 * amount and the three methods. An unknown token shows no method and reports a failure to the host
 * callback.
 */
package com.seltebex.paymentsdk

import androidx.compose.ui.test.onNodeWithText
import com.seltebex.paymentsdk.data.model.UiState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CheckoutFlowTest : GatewayFlowSupport() {

    @Test
    fun knownTokenShowsLoadingThenPaymentOptions() {
        // With the clock held, the first frame still shows the loading state before the checkout
        // answer arrives.
        compose.mainClock.autoAdvance = false
        open("tok_sample_1")
        compose.onNodeWithText("Loading your checkout").assertExists()
        compose.mainClock.autoAdvance = true
        awaitText("Choose how to pay")
        listOf("Seltebex Demo Store", "149.99 AED", "Card", "Wallet", "Crypto").forEach { compose.onNodeWithText(it).assertExists() }
    }

    @Test
    fun unknownTokenEndsOnPaymentOptionsWithNoMethod() {
        open("tok_unknown")
        awaitText("No payment method is available")
        val error = viewModel.uiState.value as UiState.Error
        compose.onNodeWithText("Card").assertDoesNotExist()
        assertEquals(listOf("failure:${error.message}"), flowEnds())
    }
}
