package com.seltebex.paymentsdk.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.seltebex.paymentsdk.ui.components.ThreeDsWebView
import com.seltebex.paymentsdk.ui.theme.OmnisText

/**
 * The crypto payment page in a web view with a cancel control.
 */
@Composable
fun CryptoPaymentScreen(url: String, onCancel: () -> Unit, onSuccess: () -> Unit, onError: (String) -> Unit) {
    WebPage("Crypto payment", url, onSuccess, onError, onCancel)
}

// A page that the gateway serves, under a title and a cancel control; the web view reports how the
// page ended.
@Composable
internal fun WebPage(title: String, url: String, onSuccess: () -> Unit, onFailure: (String) -> Unit, onCancel: () -> Unit) {
    ScreenColumn {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(title, style = MaterialTheme.typography.titleMedium, color = OmnisText)
            Spacer(Modifier.weight(1f))
            TextButton(onClick = onCancel) { Text("Cancel") }
        }
        ThreeDsWebView(url = url, onSuccess = { onSuccess() }, onFailure = onFailure, onClose = onCancel)
    }
}
