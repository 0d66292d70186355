package com.seltebex.paymentsdk.ui.components

import android.annotation.SuppressLint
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
                        
                        // Heuristik: Enthält die URL 'success', gilt 3DS als erfolgreich
                        if (currentUrl.contains("success", ignoreCase = true) || currentUrl.contains("payment-success", ignoreCase = true)) {
                            onSuccess(currentUrl)
                            return true
                        }
                        
                        if (currentUrl.contains("failure", ignoreCase = true) || currentUrl.contains("payment-failure", ignoreCase = true)) {
                            onFailure("3DS Failed")
                            return true
                        }
                        
                        return false
                    }

                    override fun onPageFinished(view: WebView?, url: String?) {
                        println("3DS Page Loaded: $url")
                        // Zweite Prüfung nach dem Laden der Seite
                        if (url?.contains("success", ignoreCase = true) == true) {
                            onSuccess(url)
                        }
                    }
                }
                loadUrl(url)
            }
        },
        modifier = Modifier.fillMaxSize()
    )
}
