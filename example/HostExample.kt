/*
 * Launches PaymentActivity under Robolectric against a GatewayStub and reports what it renders.
 * The GatewayStub's address goes into a system property before launch, and the order token travels
 * as an Intent extra. The main looper is then stepped forward until the options heading appears.
 * After that, every text node is printed and the window's decor view is drawn into a PNG. The
 * gateway is closed once the scenario block ends.
 */
package com.seltebex.paymentsdk.example

import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.seltebex.paymentsdk.stubs.GatewayStub
import com.seltebex.paymentsdk.ui.PaymentActivity
import java.io.File
import java.time.Duration
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The README's run: Robolectric plays the host app. It starts the stand-in gateway with its sample
 * orders, opens PaymentActivity with an order token (-Dexample.token, else the first sample), waits
 * for the payment options, prints the text on screen and saves a screenshot under target/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HostExample {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun openCheckout() {
        val gateway = GatewayStub()
        // This is set before the launch below, so anything that reads paygate.baseUrl while the
        // activity starts sees the GatewayStub's address.
        System.setProperty("paygate.baseUrl", gateway.baseUrl)
        // Without -Dexample.token, the token falls back to tok_sample_1.
        val token = System.getProperty("example.token", "tok_sample_1")
        val app = ApplicationProvider.getApplicationContext<Application>()
        val intent = Intent(app, PaymentActivity::class.java).putExtra(PaymentActivity.EXTRA_ORDER_TOKEN, token)
        // use closes the scenario, and with it the activity, when the block ends.
        ActivityScenario.launch<PaymentActivity>(intent).use { scenario ->
            compose.waitUntil(10_000) {
                // Robolectric's main looper does not run by itself here. Each check advances its
                // clock by 100 ms and runs whatever is due, so posted work and delays can make
                // progress. waitUntil throws after 10,000 ms without a match.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                compose.onAllNodesWithText("Choose how to pay").fetchSemanticsNodes().isNotEmpty()
            }
            println("\n== Payment options for order token $token ==")
            // useUnmergedTree lists text that is merged into a parent, such as a button label,
            // under its own node. Each node's Text is a list, which is why flatMap is used.
            compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
                .fetchSemanticsNodes().flatMap { it.config[SemanticsProperties.Text] }.forEach { println(it.text) }
            scenario.onActivity { activity ->
                try {
                    val view = activity.window.decorView
                    // A view with zero width or height makes createBitmap throw, and that lands in
                    // the catch below.
                    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                    view.draw(Canvas(bitmap))
                    // The relative path resolves against the working directory, and mkdirs creates
                    // target/screenshots when it is missing.
                    val file = File("target/screenshots/payment-options.png").apply { parentFile.mkdirs() }
                    // PNG is lossless, so the quality value of 100 has no effect on the output.
                    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                    println("Screenshot saved: $file")
                } catch (e: Throwable) {
                    // Throwable is caught so that linkage Errors from native graphics are reported
                    // too, not just Exceptions.
                    println("No screenshot: native graphics did not load on this machine ($e)")
                }
            }
        }
        gateway.close()
    }
}
