/*
 * Shows a 3-D Secure challenge page in a full-screen WebView inside Compose and reports how it
 * ended through callbacks. The factory turns on JavaScript and DOM storage, installs a client that
 * checks the path of each navigation, and then loads url. A path containing "success" goes to
 * onSuccess and one containing "failure" goes to onFailure.
 */
package com.seltebex.paymentsdk.ui.components

import android.annotation.SuppressLint
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

@SuppressLint("SetJavaScriptEnabled")
@Composable
fun ThreeDsWebView(
    url: String,
    onSuccess: (String) -> Unit,
    onFailure: (String) -> Unit,
    onClose: () -> Unit
) {
    AndroidView(
        factory = { ctx ->
            WebView(ctx).apply {
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                settings.loadsImagesAutomatically = true
                
                webViewClient = object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                        val currentUrl = request?.url?.toString() ?: ""
                        println("3DS URL Loading: $currentUrl")
                        
                        // Only the path tells how the challenge ended; a query may carry return addresses.
                        val path = request?.url?.path ?: ""
                        if (path.contains("success", ignoreCase = true) || path.contains("payment-success", ignoreCase = true)) {
                            onSuccess(currentUrl)
                            return true
                        }
                        
                        if (path.contains("failure", ignoreCase = true) || path.contains("payment-failure", ignoreCase = true)) {
                            // Only a fixed message is passed, not the URL.
                            onFailure("3DS Failed")
                            return true
                        }
                        
                        // Any other path, such as "/challenge", loads normally.
                        return false
                    }

                    override fun onPageFinished(view: WebView?, url: String?) {
                        println("3DS Page Loaded: $url")
                        // Second check once the page has loaded
                        if (url?.let { Uri.parse(it).path }?.contains("success", ignoreCase = true) == true) {
                            onSuccess(url)
                        }
                    }
                }
                // This runs inside factory, so a later change to url does not reload the page.
                loadUrl(url)
            }
        },
        modifier = Modifier.fillMaxSize()
    )
}
