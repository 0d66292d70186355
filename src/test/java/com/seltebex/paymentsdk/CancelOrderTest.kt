/*
 * Covers Cancel payment on the options screen through the GatewayFlowSupport helpers. A real token
 * must leave the order CANCELLED and finish the activity. A blank token must finish the activity
 * with no request sent.
 */
package com.seltebex.paymentsdk

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CancelOrderTest : GatewayFlowSupport() {

    @Test
    fun cancelMarksTheOrderCancelledAndFinishesTheActivity() {
        open("tok_sample_1")
        tap("Cancel payment")
        await { finished }
        assertEquals("CANCELLED", gateway.orders.getValue("tok_sample_1").status)
        assertEquals(listOf("cancel"), flowEnds())
    }

    @Test
    fun cancelWithABlankTokenFinishesAtOnceWithNoRequest() {
        open("")
        tap("Cancel payment")
        // This is asserted straight after the tap, with no await, so with a blank token finishing
        // must happen synchronously.
        assertTrue(finished)
        assertTrue(gateway.requests.isEmpty())
    }
}
