/*
 * Drives the card screen of PaymentActivity against the local gateway server through the helpers
 * of GatewayFlowSupport. openCardEntry opens the checkout for tok_sample_1 and taps Card, and type
 * and fillCard write into the labelled fields. await runs the main looper until a condition holds.
 * The tests cover the paid path up to the deep link, which card lengths enable Pay, when the BIN
 * is fetched again, expiry formatting, gateway declines and the offset mappings of both visual
 * transformations.
 */
package com.seltebex.paymentsdk

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.text.AnnotatedString
import com.seltebex.paymentsdk.data.model.CardBrand
import com.seltebex.paymentsdk.ui.screens.CardNumberVisualTransformation
import com.seltebex.paymentsdk.ui.screens.ExpiryVisualTransformation
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CardPaymentTest : GatewayFlowSupport() {

    /**
     * Counts the "METHOD /path" records that contain bin-lookup; as a getter it reads the
     * gateway's live request list each time it is used.
     */
    private val binLookups get() = gateway.requests.count { it.contains("bin-lookup") }

    @Test
    fun visaCardIsPaidAndSuccessFiresTheDeepLink() {
        openCardEntry()
        // One lookup is awaited for the first eight digits before the field is cleared, so
        // fillCard then types the full number into an empty field and waits until binDetails
        // carries its own first eight digits, 42424242.
        type("Card number", "41111111")
        await { binLookups == 1 }
        compose.onNodeWithText("Card number").performTextClearance()
        fillCard("4242424242424242", "1230", "123")
        compose.onNodeWithText("VISA").assertExists()
        tap("Pay 149.99 AED")
        awaitText("Confirming your payment")
        awaitText("Payment successful")
        // The gateway keeps one Payment per paymentRef it issues, so single() both reads the ref
        // and fails if more than one payment was made.
        compose.onNodeWithText("Transaction: ${gateway.payments.keys.single()}").assertExists()
        tap("Done")
        assertEquals("omnispay://payment/success?status=SUCCESS", startedUri())
        // The gateway marks an order PAID only on an approved card payment or a valid code, so
        // this checks the server side as well as the screen.
        assertEquals("PAID", gateway.orders.getValue("tok_sample_1").status)
        // flowEnds closes the activity and returns what the host callback was told: exactly one
        // success, whose transaction id is the same ref.
        assertEquals(listOf("success:${gateway.payments.keys.single()}"), flowEnds())
    }

    @Test
    fun payIsEnabledByLengthsThatFitTheBrand() {
        openCardEntry()
        // Amex with 15 digits and a four-digit CVV: the lengths fit the brand, so Pay is enabled.
        fillCard("378282246310005", "1230", "1234")
        assertEquals(CardBrand.AMEX, viewModel.cardBrand.value)
        compose.onNodeWithText("Pay 149.99 AED").assertIsEnabled()
        compose.onNodeWithText("CVV").performTextClearance()
        // A three-digit CVV does not fit Amex, so Pay turns off.
        type("CVV", "123")
        compose.onNodeWithText("Pay 149.99 AED").assertIsNotEnabled()
        compose.onNodeWithText("Card number").performTextClearance()
        // 15 digits are one short for Visa; CVV 123 now fits, so only the number length keeps Pay
        // off.
        type("Card number", "424242424242424")
        await { viewModel.cardBrand.value == CardBrand.VISA }
        compose.onNodeWithText("Pay 149.99 AED").assertIsNotEnabled()
        // performTextInput appends, giving 4242424242424242, 16 digits, which enables Pay.
        type("Card number", "2")
        compose.onNodeWithText("Pay 149.99 AED").assertIsEnabled()
        // A fourth CVV digit is refused for Visa, so the field stays 123.
        type("CVV", "4")
        assertEquals("123", viewModel.cvv.value)
    }

    @Test
    fun binIsFetchedAgainOnlyWhenTheFirstEightDigitsChange() {
        openCardEntry()
        viewModel.onCardNumberChange("42424242")
        // The second change keeps the first eight digits, 42424242, so only one lookup is made.
        viewModel.onCardNumberChange("424242424242")
        await { binLookups == 1 && viewModel.cardBrand.value == CardBrand.VISA }
        // Dropping below eight digits resets the brand to UNKNOWN at once, with no request.
        viewModel.onCardNumberChange("4242424")
        assertEquals(CardBrand.UNKNOWN, viewModel.cardBrand.value)
        // Coming back to the same eight digits after falling below eight fetches again, so the
        // count becomes 2.
        viewModel.onCardNumberChange("42424242")
        await { binLookups == 2 && viewModel.cardBrand.value == CardBrand.VISA }
        // New first eight digits give a third lookup; the prefix 55 lies in 51..55, which the
        // gateway's brandOf maps to MASTERCARD.
        viewModel.onCardNumberChange("55555555")
        await { binLookups == 3 && viewModel.cardBrand.value == CardBrand.MASTERCARD }
    }

    @Test
    fun expiryGetsALeadingZeroForMonthsTwoToNine() {
        openCardEntry()
        // A single 5 cannot start a two-digit month, so it becomes 05; a 1 is kept as typed,
        // because 10, 11 and 12 start with it.
        viewModel.onExpiryChange("5")
        assertEquals("05", viewModel.expiry.value)
        viewModel.onExpiryChange("1")
        assertEquals("1", viewModel.expiry.value)
    }

    @Test
    fun declinedCardShowsTheGatewayMessageAndKeepsTheForm() {
        openCardEntry()
        // The gateway's expiry check rejects 0120, and its message is shown while the form stays
        // in place.
        fillCard("4242424242424242", "0120", "123")
        tap("Pay 149.99 AED")
        awaitText("Card has expired or its expiry date is invalid")
        // Each field is cleared first because type appends to what is already there.
        listOf("Card number", "Expiry (MM/YY)", "CVV").forEach { compose.onNodeWithText(it).performTextClearance() }
        // This number differs from the valid one in its last digit only, so it passes the brand
        // check and fails the gateway's isNumberValid check.
        fillCard("4242424242424241", "1230", "123")
        tap("Pay 149.99 AED")
        awaitText("Invalid card number")
        // Neither decline changes the order, so it stays OPEN.
        assertEquals("OPEN", gateway.orders.getValue("tok_sample_1").status)
    }

    @Test
    fun visualTransformationsMapOffsetsAcrossTheirSeparators() {
        val card = CardNumberVisualTransformation().filter(AnnotatedString("4242424242424242"))
        assertEquals("4242 4242 4242 4242", card.text.text)
        // Original offset 4 sits before the first space and stays 4, 5 lands after that space at
        // 6, and the end, 16, moves past three spaces to 19.
        assertEquals(listOf(4, 6, 19), listOf(4, 5, 16).map { card.offsetMapping.originalToTransformed(it) })
        // Going back, 5, just past a space, maps to 4, 6 maps to 5 and 19 maps to 16.
        assertEquals(listOf(4, 5, 16), listOf(5, 6, 19).map { card.offsetMapping.transformedToOriginal(it) })
        val expiry = ExpiryVisualTransformation().filter(AnnotatedString("1225"))
        assertEquals("12/25", expiry.text.text)
        // The slash follows offset 2: original 2 stays 2, 3 becomes 4 and 4 becomes 5; transformed
        // 3, just past the slash, goes back to 2.
        assertEquals(listOf(2, 4, 5), listOf(2, 3, 4).map { expiry.offsetMapping.originalToTransformed(it) })
        assertEquals(listOf(2, 2, 4), listOf(2, 3, 5).map { expiry.offsetMapping.transformedToOriginal(it) })
        // With only two digits there is nothing after the month, so no slash is added.
        assertEquals("12", ExpiryVisualTransformation().filter(AnnotatedString("12")).text.text)
    }
}
