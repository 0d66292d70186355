/*
 * Tests SDK parts that a host or the flow calls outside a running checkout, with no gateway
 * server. It covers BotimPaymentManager's one-shot callbacks and poll flags, EncryptionUtil's
 * sealed payload and AES-GCM, ApiClient.createPayment, PaymentUiViewModel.onPayNow and the colour
 * OmnisPayTheme gives. BotimPaymentManager is called as a shared object, so its state carries from
 * one call to the next within a test.
 */
package com.seltebex.paymentsdk

import android.os.Looper
import android.util.Base64
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.graphics.Color
import com.seltebex.paymentsdk.botim.BotimPaymentManager
import com.seltebex.paymentsdk.data.model.UiState
import com.seltebex.paymentsdk.model.PaymentMethod
import com.seltebex.paymentsdk.model.PaymentRequest
import com.seltebex.paymentsdk.network.ApiClient
import com.seltebex.paymentsdk.security.EncryptionUtil
import com.seltebex.paymentsdk.ui.theme.OmnisOrange
import com.seltebex.paymentsdk.ui.theme.OmnisPayTheme
import com.seltebex.paymentsdk.ui.viewmodel.PaymentUiViewModel
import javax.crypto.AEADBadTagException
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HostCallsTest {

    private val request = PaymentRequest(149.99, "AED", "ORD-1001", "CUST-1", PaymentMethod.CARD)

    @Test
    fun botimCallbacksFireOnceAndPollFlagsFollowTheRef() {
        val events = mutableListOf<String>()
        // Each registration delivers at most one event: the second notifySuccess and the second
        // notifyFailure add nothing, so only success and failure:declined are recorded.
        BotimPaymentManager.registerCallbacks({ events += "success" }, { events += "failure:$it" })
        BotimPaymentManager.notifySuccess()
        BotimPaymentManager.notifySuccess()
        BotimPaymentManager.registerCallbacks({ events += "success" }, { events += "failure:$it" })
        BotimPaymentManager.notifyFailure("declined")
        BotimPaymentManager.notifyFailure("again")
        assertEquals(listOf("success", "failure:declined"), events)

        // Setting a ref clears the cancel flag, and cancelPoll sets it but keeps the ref; a new
        // ref clears the flag again, and clearPaymentRef both sets the flag and drops the ref.
        BotimPaymentManager.setPaymentRef("PAY-1")
        assertFalse(BotimPaymentManager.shouldCancelPoll())
        BotimPaymentManager.cancelPoll()
        assertTrue(BotimPaymentManager.shouldCancelPoll())
        assertEquals("PAY-1", BotimPaymentManager.currentPaymentRef)
        BotimPaymentManager.setPaymentRef("PAY-2")
        assertFalse(BotimPaymentManager.shouldCancelPoll())
        BotimPaymentManager.clearPaymentRef()
        assertTrue(BotimPaymentManager.shouldCancelPoll())
        assertNull(BotimPaymentManager.currentPaymentRef)
    }

    @Test
    fun encryptPayloadWrapsTheKeyAndSignsTheCiphertext() {
        val sealed = EncryptionUtil.encryptPayload("""{"amount":1}""", "1700000000", "n-1")
        // The wrapped key decodes to exactly 256 bytes.
        assertEquals(256, Base64.decode(sealed.getValue("encryptedKey"), Base64.NO_WRAP).size)
        // The test computes the expected signature itself with HMAC-SHA256 over method, path,
        // timestamp, nonce and data, joined by newlines, and compares it with the returned
        // signature.
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec("YOUR_API_SECRET".toByteArray(), "HmacSHA256")) }
        val signed = mac.doFinal("POST\n/api/v1/payin/order\n1700000000\nn-1\n${sealed.getValue("data")}".toByteArray())
        assertEquals(Base64.encodeToString(signed, Base64.NO_WRAP), sealed.getValue("signature"))
        // Timestamp and nonce are passed back unchanged in the sealed map.
        assertEquals("1700000000" to "n-1", sealed.getValue("timestamp") to sealed.getValue("nonce"))
    }

    @Test
    fun aesGcmRoundTripsAndRejectsATamperedTextOrAnotherKey() {
        val key = EncryptionUtil.generateAesKey()
        val sealed = EncryptionUtil.aesGcmEncrypt("card 4242", key)
        // The same key gives the plaintext back; changing the last decoded byte, or decrypting
        // with a freshly generated key, makes tag verification throw AEADBadTagException.
        assertEquals("card 4242", EncryptionUtil.decryptData(sealed, key))
        val bytes = Base64.decode(sealed, Base64.NO_WRAP).also { it[it.size - 1] = (it[it.size - 1] + 1).toByte() }
        assertThrows(AEADBadTagException::class.java) { EncryptionUtil.decryptData(Base64.encodeToString(bytes, Base64.NO_WRAP), key) }
        assertThrows(AEADBadTagException::class.java) { EncryptionUtil.decryptData(sealed, EncryptionUtil.generateAesKey()) }
    }

    @Test
    fun demoCreatePaymentSucceedsWithAFreshTransactionId() = runTest {
        // Two calls for the same request both return SUCCESS, each with a different transactionId.
        val first = ApiClient.createPayment(request)
        val second = ApiClient.createPayment(request)
        assertEquals("SUCCESS", first.status)
        assertNotEquals(first.transactionId, second.transactionId)
    }

    @Test
    fun onPayNowGoesThroughLoadingToADemoSession() {
        val viewModel = PaymentUiViewModel()
        // onPayNow sets Loading at once; after 1.5 s of main-looper time the state is SessionReady
        // with a session_demo_ id.
        viewModel.onPayNow()
        assertEquals(UiState.Loading, viewModel.uiState.value)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertTrue((viewModel.uiState.value as UiState.SessionReady).sessionId.startsWith("session_demo_"))
    }

    @Test
    fun omnisPayThemeGivesTheFlowItsBrandColour() {
        // primary starts as Unspecified so that a theme which never runs its content fails the
        // check; idle runs the first composition.
        var primary = Color.Unspecified
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
            .setContent { OmnisPayTheme { primary = MaterialTheme.colorScheme.primary } }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(OmnisOrange, primary)
    }
}
