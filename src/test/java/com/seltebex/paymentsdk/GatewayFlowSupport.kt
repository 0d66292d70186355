package com.seltebex.paymentsdk

import android.app.Activity
import android.app.Application
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.seltebex.paymentsdk.callback.PaymentCallback
import com.seltebex.paymentsdk.data.model.CardPaymentResponse
import com.seltebex.paymentsdk.model.PaymentError
import com.seltebex.paymentsdk.model.PaymentMethod
import com.seltebex.paymentsdk.model.PaymentRequest
import com.seltebex.paymentsdk.model.PaymentResponse
import com.seltebex.paymentsdk.stubs.GatewayStub
import com.seltebex.paymentsdk.ui.PaymentActivity
import com.seltebex.paymentsdk.ui.viewmodel.PaymentUiViewModel
import org.junit.After
import org.junit.Rule
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import com.sun.net.httpserver.HttpServer
import java.lang.reflect.Proxy
import java.net.InetSocketAddress
import java.time.Duration

/** Opens PaymentActivity as a host app does, against the stand-in gateway. */
abstract class GatewayFlowSupport {
    @get:Rule
    val compose = createEmptyComposeRule()
    protected val gateway = GatewayStub().also { System.setProperty("paygate.baseUrl", it.baseUrl) }
    private var scenario: ActivityScenario<PaymentActivity>? = null
    private var cannedServer: HttpServer? = null

    @After
    fun closeAll() {
        scenario?.close()
        gateway.close()
        cannedServer?.stop(0)
    }

    private val hostResults = mutableListOf<String>()

    /** The host starts the flow with its request (the order token as orderId) and a callback. */
    protected fun open(token: String) {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        PaymentActivity.start(host, PaymentRequest(149.99, "AED", token, "CUST-1", PaymentMethod.CARD), object : PaymentCallback {
            override fun onSuccess(response: PaymentResponse) { hostResults += "success:${response.transactionId}" }
            override fun onFailure(error: PaymentError) { hostResults += "failure:${error.message}" }
            override fun onCancel() { hostResults += "cancel" }
            override fun onSuccess(response: CardPaymentResponse) { hostResults += "success:${response.transactionId}" }
            override fun onFailure(error: String) { hostResults += "failure:$error" }
        })
        scenario = ActivityScenario.launch(shadowOf(host).nextStartedActivity)
    }

    /** Finishes the flow, as the host's deep link or leaving does, and gives what the host's callback was told. */
    protected fun flowEnds(): List<String> {
        scenario!!.close()
        scenario = null
        return hostResults
    }

    protected val activity: PaymentActivity
        get() {
            var found: PaymentActivity? = null
            scenario!!.onActivity { found = it }
            return found!!
        }

    protected val finished get() = activity.isFinishing

    /** Points the SDK at a server that gives every request this one answer, for answers the gateway never gives. */
    protected fun gatewayAnswers(json: String) {
        cannedServer?.stop(0)
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val bytes = json.toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        cannedServer = server
        System.setProperty("paygate.baseUrl", "http://127.0.0.1:${server.address.port}")
    }

    protected val viewModel get() = ViewModelProvider(activity)[PaymentUiViewModel::class.java]

    // Runs what falls due on the main looper (answers posted back, the view model's delays) until the condition holds.
    protected fun await(condition: () -> Boolean) = compose.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        condition()
    }

    protected fun awaitText(text: String) =
        await { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    protected fun tap(text: String) {
        awaitText(text)
        compose.onNodeWithText(text).performClick()
    }

    protected fun type(label: String, text: String) {
        compose.onNodeWithText(label).performTextInput(text)
    }

    protected fun openCardEntry(token: String = "tok_sample_1") {
        open(token)
        tap("Card")
        awaitText("Card number")
    }

    protected fun fillCard(number: String, expiry: String, cvv: String) {
        type("Card number", number)
        await { viewModel.binDetails.value?.id == number.take(8) }
        type("Expiry (MM/YY)", expiry)
        type("CVV", cvv)
    }

    /** The data URI of the next activity the SDK started (its deep links). */
    protected fun startedUri(): String? =
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity?.dataString

    protected fun webView(): WebView {
        fun find(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        var web: WebView? = null
        await { web = find(activity.window.decorView); web != null }
        return web!!
    }

    /** Tells the web view's client that the page moved to url, as a 3DS, wallet or crypto page does when it ends. */
    protected fun pageMovesTo(url: String) {
        val web = webView()
        val request = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, method, _ ->
            if (method.name == "getUrl") Uri.parse(url) else null
        } as WebResourceRequest
        web.webViewClient.shouldOverrideUrlLoading(web, request)
    }
}
