/*
 * Shows the card-payment step, where uiState first gets the chance to replace the whole screen and
 * the card form is drawn only when no replacement applies. The form holds no state of its own. The
 * digits, brand, validity and loading flag all come from the caller, and every edit goes back
 * through a callback, so validation and submission belong to the caller. OtpPrompt keeps the typed
 * code in remembered state and hands it up only when Verify is tapped. BrandBadge draws the
 * field's trailing badge from the brand.
 */
package com.seltebex.paymentsdk.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.seltebex.paymentsdk.data.model.CardBrand
import com.seltebex.paymentsdk.data.model.PaymentInfo
import com.seltebex.paymentsdk.data.model.UiState
import com.seltebex.paymentsdk.ui.components.ThreeDsWebView
import com.seltebex.paymentsdk.ui.theme.CardIconGreyBg
import com.seltebex.paymentsdk.ui.theme.MastercardRed
import com.seltebex.paymentsdk.ui.theme.MastercardYellow
import com.seltebex.paymentsdk.ui.theme.OmnisText
import com.seltebex.paymentsdk.ui.theme.OmnisWhite
import com.seltebex.paymentsdk.ui.theme.SynergyBlue

/**
 * The card form, or what the payment's state puts in its place: the confirming view, the success
 * card, a 3DS page, an OTP prompt or a failed challenge.
 */
@Composable
fun CardEntryScreen(
    paymentInfo: PaymentInfo,
    uiState: UiState,
    cardNumber: String,
    expiry: String,
    cvv: String,
    saveCard: Boolean,
    cardBrand: CardBrand,
    isFormValid: Boolean,
    isLoading: Boolean,
    onCardNumberChange: (String) -> Unit,
    onExpiryChange: (String) -> Unit,
    onCvvChange: (String) -> Unit,
    onSaveCardChange: (Boolean) -> Unit,
    onSubmit: () -> Unit,
    onOtpSubmit: (String) -> Unit,
    onThreeDsSuccess: () -> Unit,
    onThreeDsError: (String?) -> Unit,
    onBackClick: () -> Unit,
    onSuccessDeepLink: () -> Unit,
    onNavigateToScreen: () -> Unit,
    onExit: () -> Unit,
) {
    // Each matched state returns early. Every other state, Error included, falls through to the
    // form below.
    when (uiState) {
        is UiState.ConfirmingPayment -> return PaymentConfirmingScreen()
        is UiState.PaymentSuccess -> return PaymentSuccessCard(uiState.response, onSuccessDeepLink)
        is UiState.AuthRequired -> return if (uiState.redirectUrl != null) {
            // A non-null redirectUrl means the issuer wants its own page, which is shown in the
            // web view.
            ThreeDsWebView(uiState.redirectUrl, { onThreeDsSuccess() }, onThreeDsError, onBackClick)
        } else {
            // With no redirect URL, the screen asks for a code and names the card's last four
            // digits.
            OtpPrompt(uiState.cardLastFour, onOtpSubmit, onBackClick)
        }
        is UiState.ThreeDsFailed -> return ScreenColumn {
            // A null message shows as empty text, which leaves only the retry button.
            Text(uiState.message ?: "", color = MaterialTheme.colorScheme.error)
            // Where Try again leads is up to the caller's onNavigateToScreen.
            Button(onClick = onNavigateToScreen, modifier = Modifier.fillMaxWidth()) { Text("Try again") }
        }
        else -> {}
    }
    ScreenColumn {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The weight gives the header all the width the close icon does not use, which pins
            // the icon to the right edge.
            Box(Modifier.weight(1f)) { ScreenHeader("Pay by card", onBackClick) }
            // Close calls onExit, which is a separate callback from the header's back arrow.
            IconButton(onClick = onExit) { Icon(Icons.Filled.Close, contentDescription = "Close") }
        }
        OrderSummary(paymentInfo)
        // A visual transformation changes only what is drawn. The value stays whatever the caller
        // passes in, and onCardNumberChange receives the text without the display formatting.
        OutlinedTextField(
            value = cardNumber,
            onValueChange = onCardNumberChange,
            label = { Text("Card number") },
            visualTransformation = CardNumberVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            trailingIcon = { BrandBadge(cardBrand) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        Row {
            // Both fields have weight 1f, so they split the row evenly, and the 8 dp end padding
            // separates them.
            OutlinedTextField(
                value = expiry,
                onValueChange = onExpiryChange,
                label = { Text("Expiry (MM/YY)") },
                visualTransformation = ExpiryVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
                modifier = Modifier.weight(1f).padding(end = 8.dp),
            )
            // The keyboard type only asks the IME for a numeric password pad. Length and digit
            // checks are left to the caller.
            OutlinedTextField(
                value = cvv,
                onValueChange = onCvvChange,
                label = { Text("CVV") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                singleLine = true,
                modifier = Modifier.weight(1f),
            )
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(checked = saveCard, onCheckedChange = onSaveCardChange)
            Text("Save this card", color = OmnisText)
        }
        // An Error keeps the form on screen, so the message appears above the button and the
        // fields keep their values.
        if (uiState is UiState.Error) Text(uiState.message, color = MaterialTheme.colorScheme.error)
        // The button stays disabled while a request runs, which blocks a second submit.
        Button(onClick = onSubmit, enabled = isFormValid && !isLoading, modifier = Modifier.fillMaxWidth()) {
            // The spinner replaces the label while loading. Otherwise the label reads, for
            // example, "Pay 49.50 USD" for 49.5 USD.
            if (isLoading) CircularProgressIndicator(color = OmnisWhite, modifier = Modifier.size(20.dp))
            else Text("Pay ${formatAmount(paymentInfo.amount, paymentInfo.currency)}")
        }
    }
}

// The issuer's code for a card that asks for one.
@Composable
private fun OtpPrompt(cardLastFour: String, onOtpSubmit: (String) -> Unit, onBack: () -> Unit) {
    // The code survives recomposition only while the prompt stays composed. Leaving the prompt and
    // coming back starts it empty again.
    var otp by remember { mutableStateOf("") }
    ScreenColumn {
        ScreenHeader("Verify your card", onBack)
        Text("Enter the code sent for the card ending $cardLastFour", color = OmnisText)
        // Each edit keeps digits only and cuts to six, so pasting "12-34 5678" stores "123456".
        OutlinedTextField(
            value = otp,
            onValueChange = { otp = it.filter { c -> c.isDigit() }.take(6) },
            label = { Text("Code") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        // Verify is enabled for one to six digits. No exact length is required.
        Button(onClick = { onOtpSubmit(otp) }, enabled = otp.isNotEmpty(), modifier = Modifier.fillMaxWidth()) { Text("Verify") }
    }
}

// The brand found by the BIN lookup; a grey placeholder until one is known.
@Composable
private fun BrandBadge(brand: CardBrand) {
    // UNKNOWN draws a 32×20 dp grey box. Other brands, apart from MASTERCARD, show the enum
    // constant's name in a blue pill.
    when (brand) {
        CardBrand.UNKNOWN -> Box(Modifier.size(32.dp, 20.dp).background(CardIconGreyBg, RoundedCornerShape(4.dp)))
        CardBrand.MASTERCARD -> Row(Modifier.padding(end = 8.dp)) {
            Box(Modifier.size(18.dp).background(MastercardRed, CircleShape))
            // The second circle is shifted 6 dp left so that the two circles overlap.
            Box(Modifier.size(18.dp).offset(x = (-6).dp).background(MastercardYellow, CircleShape))
        }
        else -> Text(
            brand.name,
            color = OmnisWhite,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(end = 8.dp).background(SynergyBlue, RoundedCornerShape(4.dp))
                .padding(horizontal = 4.dp, vertical = 2.dp),
        )
    }
}
