/*
 * Holds the state of a payment checkout screen and drives it from user input and backend replies.
 * setOrderToken starts the flow: it loads checkout details into paymentInfo and flips
 * checkoutReady once that load settles. Card, crypto and wallet actions each launch a coroutine in
 * viewModelScope, make their request on the IO dispatcher and publish the outcome through the
 * single uiState flow. Card input handlers filter keystrokes into form flows and start a BIN
 * lookup that sets the brand, and the brand sets the card and CVV lengths that isFormValid checks.
 * Card and crypto success pass through a timed confirming state before the final success state.
 */
package com.seltebex.paymentsdk.ui.viewmodel

import android.net.Uri
import android.util.Log

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.seltebex.paymentsdk.botim.BotimPaymentManager
import com.seltebex.paymentsdk.config.ApiConfig
import com.seltebex.paymentsdk.data.model.BinLookupResponse
import com.seltebex.paymentsdk.data.model.CardBrand
import com.seltebex.paymentsdk.data.model.CardPaymentResponse
import com.seltebex.paymentsdk.data.model.EligiblePaymentMethod
import com.seltebex.paymentsdk.data.model.PaymentInfo
import com.seltebex.paymentsdk.data.model.UiState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PaymentUiViewModel : ViewModel() {

    // ── Internal State ───────────────────────────────────────────────────────
    var paymentInfo by mutableStateOf(PaymentInfo())
        /**
         * Only this class replaces paymentInfo, and only on a successful checkout fetch; because
         * it is Compose state, composables reading it recompose on each replacement.
         */
        private set

    /**
     * Every action below overwrites this one flow, so when two coroutines overlap, the last write
     * decides what the screen shows.
     */
    private val _uiState = MutableStateFlow<UiState>(UiState.Idle)
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    // Set when a wallet page ends in success, which no UI state records, so the activity can tell the host.
    internal var walletPaid = false

    /**
     * False while a checkout fetch is in flight and set true in a finally block whether the fetch
     * succeeded, failed or threw, so it means the fetch has settled, not that it succeeded.
     */
    private val _checkoutReady = MutableStateFlow(false)
    val checkoutReady: StateFlow<Boolean> = _checkoutReady.asStateFlow()

    /**
     * Written only by onPayNow, which reads it straight back to build SessionReady.
     */
    private val _sessionId = MutableStateFlow<String?>(null)

    
    // Form States for Card Payment
    private val _cardNumber = MutableStateFlow("")
    val cardNumber: StateFlow<String> = _cardNumber.asStateFlow()

    private val _expiry = MutableStateFlow("") // MMYY digits
    val expiry: StateFlow<String> = _expiry.asStateFlow()

    private val _cvv = MutableStateFlow("")
    val cvv: StateFlow<String> = _cvv.asStateFlow()

    private val _saveCard = MutableStateFlow(false)
    val saveCard: StateFlow<Boolean> = _saveCard.asStateFlow()

    private val _cardBrand = MutableStateFlow(CardBrand.UNKNOWN)
    val cardBrand: StateFlow<CardBrand> = _cardBrand.asStateFlow()

    /**
     * Replaced on each successful lookup for the current BIN and cleared once the card number
     * drops below 8 digits.
     */
    internal val _binDetails = MutableStateFlow<BinLookupResponse?>(null)
    val binDetails: StateFlow<BinLookupResponse?> = _binDetails.asStateFlow()

    // Combine form states to produce a single validity state
    val isFormValid: StateFlow<Boolean> = combine(
        _cardNumber, _expiry, _cvv, _cardBrand
    ) { card, exp, c, brand ->
        val cleanCard = card.filter { it.isDigit() }
        // AMEX requires 15 digits and a 4-digit CVV, while every other brand, UNKNOWN included,
        // requires 16 and 3; the combined flow starts false and keeps collecting for 5 seconds
        // after its last subscriber leaves.
        val requiredLength = if (brand == CardBrand.AMEX) 15 else 16
        val isCardValid = cleanCard.length == requiredLength
        // Expiry is judged by length alone, so any 4 digits such as 0127 pass here.
        val isExpiryValid = exp.length == 4
        val isCvvValid = if (brand == CardBrand.AMEX) c.length == 4 else c.length == 3
        isCardValid && isExpiryValid && isCvvValid
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    /**
     * Internal so other code in the module can read or set it directly; setOrderToken is the path
     * that also loads checkout details.
     */
    internal val _orderToken = MutableStateFlow("")


    val orderToken: StateFlow<String> = _orderToken.asStateFlow()

    fun setOrderToken(token: String) {
        // Passing the same token again does nothing, so repeated calls for one order never refetch
        // checkout.
        if (_orderToken.value == token) return
        _orderToken.value = token
        fetchCheckoutDetails(token)
    }

    private fun fetchCheckoutDetails(token: String) {
        // Loading and checkoutReady=false are set before the request, so the UI blocks until the
        // finally block below runs.
        viewModelScope.launch {
            _uiState.value = UiState.Loading
            _checkoutReady.value = false
            try {
                val response = withContext(Dispatchers.IO) {
                    fetchCheckoutResponse(token)
                }

                // Any reply without success true becomes an Error carrying the server's message,
                // or "Fetch failed" when there is none.
                if (response.optBoolean("success")) {
                    val methodsArr      = response.optJSONArray("eligiblePaymentMethods")
                    val eligibleMethods = mutableListOf<EligiblePaymentMethod>()
                    if (methodsArr != null) {
                        // A method without paymentSubModes or supportedCurrencies gets empty
                        // lists, and one without paymentMode gets an empty string from optString.
                        for (i in 0 until methodsArr.length()) {
                            val obj          = methodsArr.getJSONObject(i)
                            val subModesArr  = obj.optJSONArray("paymentSubModes")
                            val subModes     = mutableListOf<String>()
                            if (subModesArr != null) {
                                for (j in 0 until subModesArr.length()) subModes.add(subModesArr.getString(j))
                            }
                            val currenciesArr   = obj.optJSONArray("supportedCurrencies")
                            val supportedCurrencies = mutableListOf<String>()
                            if (currenciesArr != null) {
                                for (j in 0 until currenciesArr.length()) supportedCurrencies.add(currenciesArr.getString(j))
                            }
                            val paymentMode = obj.optString("paymentMode")
                            eligibleMethods.add(EligiblePaymentMethod(paymentMode, subModes, supportedCurrencies = supportedCurrencies))
                        }
                    }

                    // A failed or thrown fetch leaves the previous paymentInfo in place; optDouble
                    // yields NaN when amount is missing.
                    paymentInfo = PaymentInfo(
                        amount                 = response.optDouble("amount"),
                        currency               = response.optString("currency"),
                        orderRef               = response.optString("orderRef"),
                        merchantName           = response.optString("merchantName"),
                        eligiblePaymentMethods = eligibleMethods
                    )
                    
                    _uiState.value = UiState.Idle
                } else {
                    _uiState.value = UiState.Error(
                        response.optString("message", "Fetch failed")
                    )
                }

            } catch (e: Exception) {
                // This also catches parsing errors such as getJSONObject throwing on a non-object
                // entry, so a malformed reply shows as an Error instead of crashing.
                _uiState.value = UiState.Error(e.message ?: "Network error")
            } finally {
                // Runs on every path, including after an exception.
                _checkoutReady.value = true
            }
        }
    }

    // ── Shared success emitter ───────────────────────────────────────────────
    // Shows a "confirming" loading state for ~1.8s then navigates to success.
    // Called after card payments complete.
    private suspend fun emitPaymentSuccess(success: CardPaymentResponse) {
        // This suspends the calling coroutine for 1800 ms; any state written during the wait, for
        // example by resetError, is overwritten by PaymentSuccess when it ends.
        _uiState.value = UiState.ConfirmingPayment(success)
        delay(1800)
        _uiState.value = UiState.PaymentSuccess(success)
    }

    // ── emitCryptoSuccess ────────────────────────────────────────────────────
    fun emitCryptoSuccess() {
        // paymentInfo is read after the 1800 ms delay, so the success state carries whatever
        // checkout values exist at that moment.
        viewModelScope.launch {
            _uiState.value = UiState.CryptoConfirming
            delay(1800)
            _uiState.value = UiState.CryptoSuccess(
                amount   = paymentInfo.amount,
                currency = paymentInfo.currency,
                orderRef = paymentInfo.orderRef
            )
        }
    }

    // ── onPayNow ─────────────────────────────────────────────────────────────
    fun onPayNow() {
        // After a 1.5 s Loading phase, a session id is built from the current time in
        // milliseconds; the !! below cannot fail because the value was assigned just before.
        viewModelScope.launch {
            _uiState.value = UiState.Loading
            delay(1500)
            _sessionId.value = "session_demo_" + System.currentTimeMillis()
            val session = _sessionId.value!!
            _uiState.value = UiState.SessionReady(session)
        }
    }
    
    // Track last BIN fetched to avoid duplicates
    private var lastBinFetched: String = ""

    // ── Card Input Handlers ──────────────────────────────────────────────────
    fun onCardNumberChange(input: String) {
        // Non-digits are dropped and the result is capped at 16 digits, so pasting "4111 1111 1111
        // 1111 22" stores "4111111111111111".
        val filtered = input.filter { it.isDigit() }.take(16)
        _cardNumber.value = filtered

        // Try to fetch BIN details as soon as we have first 8 digits
        if (filtered.length >= 8) {
            // Typing the 8th digit starts a lookup for that prefix, and the 9th to 16th digits
            // leave it unchanged, so no new request goes out; falling back below 8 digits clears
            // lastBinFetched, so retyping the same 8 digits fetches again.
            val currentBin = filtered.substring(0, 8)
            if (currentBin != lastBinFetched) {
                lastBinFetched = currentBin
                fetchBinDetails(currentBin)
            }
        } else {
            lastBinFetched = ""
            _cardBrand.value = CardBrand.UNKNOWN
            _binDetails.value = null
        }
    }

    private fun fetchBinDetails(bin: String) {
        // Each call runs in its own coroutine, so several lookups can be in flight at once; the
        // lastBinFetched check below keeps only the reply for the current prefix.
        viewModelScope.launch {
            try {
                val data = withContext(Dispatchers.IO) {
                    fetchBinResponse(bin)
                }

                // A null lookup leaves the brand and details as they were, and so does an answer for
                // a BIN that the card number no longer starts with.
                if (data != null && bin == lastBinFetched) {
                    // Upper-casing makes the match case-insensitive, so a brand of "Visa" maps to
                    // VISA, and a missing brand becomes an empty string, which maps to UNKNOWN.
                    val brandStr  = data.optString("brand", "").uppercase()
                    println("[SDK] BIN brand: $brandStr")

                    // ✅ Update brand
                    _cardBrand.value = when {
                        // Names are matched by substring in this order and the first hit wins; a
                        // brand containing none of them maps to UNKNOWN.
                        brandStr.contains("VISA")       -> CardBrand.VISA
                        brandStr.contains("MASTERCARD") -> CardBrand.MASTERCARD
                        brandStr.contains("AMEX")       -> CardBrand.AMEX
                        brandStr.contains("DISCOVER")   -> CardBrand.DISCOVER
                        else                            -> CardBrand.UNKNOWN
                    }

                    // ✅ Update BIN details
                    _binDetails.value = BinLookupResponse(
                        id          = data.optString("id"),
                        brand       = data.optString("brand"),
                        funding     = data.optString("funding"),
                        segment     = data.optString("segment"),
                        country     = data.optString("country"),
                        issuer      = data.optString("issuer"),
                        productName = data.optString("productName"),
                        type        = data.optString("type")
                    )
                }

            } catch (e: Exception) {
                println("[SDK] BIN Error: ${e.message}")
                // A failed lookup for the current BIN resets only the brand; earlier BIN details stay.
                if (bin == lastBinFetched) _cardBrand.value = CardBrand.UNKNOWN
            }
        }
    }

    fun onExpiryChange(input: String) {
        // Non-digits are dropped and at most 4 digits are kept, in MMYY order.
        var filtered = input.filter { it.isDigit() }.take(4)
        
        // Handle smart "0" prefix: if first digit > 1, prepend "0"
        if (filtered.length == 1 && filtered[0].digitToInt() > 1) {
            // Typing 5 stores 05, so the next digit starts the year, while 1 stays as is because
            // 10 to 12 are still possible; only a single-digit value is padded, so a pasted 527
            // stays 527.
            filtered = "0$filtered"
        }
        
        _expiry.value = filtered
    }

    fun onCvvChange(input: String) {
        val filtered = input.filter { it.isDigit() }
        // CVV input is limited to 4 digits for AMEX and 3 for other brands
        if (filtered.length <= (if (_cardBrand.value == CardBrand.AMEX) 4 else 3)) {
            _cvv.value = filtered
        }
    }

    fun onSaveCardChange(checked: Boolean) {
        _saveCard.value = checked
    }

    // ── CARD PAYMENT ─────────────────────────────────────────────────────────
    // Handles two success cases:
    // 1. AUTH_REQUIRED or challengeRequired → trigger 3DS challenge with threeDsSessionId + redirect URL
    // 2. Otherwise                          → show success screen
    fun submitCardPayment() {
        // viewModelScope dispatches on Dispatchers.Main.immediate, so a call from the main thread
        // writes Loading before it returns and a second tap returns here.
        if (_uiState.value is UiState.Loading) return
        viewModelScope.launch {
            _uiState.value = UiState.Loading
            try {
                // ── Build request body ────────────────────────────────
                val rawCardNumber = _cardNumber.value.filter { it.isDigit() }
                val rawCvv        = _cvv.value.filter { it.isDigit() }
                val rawExpiry     = _expiry.value.filter { it.isDigit() }
                // An expiry of 0127 gives month "01" and year "2027"; with fewer than 4 digits the
                // year is empty and the month may be a single digit.
                val expiryMonth   = rawExpiry.take(2)
                val expiryYear    = if (rawExpiry.length >= 4)
                    "20" + rawExpiry.takeLast(2) else ""
                // Null when no lookup has succeeded for the current number; it is passed through
                // as is.
                val binDetails    = _binDetails.value

                val json = withContext(Dispatchers.IO) {
                    submitCardPaymentResponse(binDetails, rawCardNumber, rawCvv, expiryMonth, expiryYear)
                }

                if (json.optBoolean("success")) {
                    val paymentStatus    = json.optString("paymentStatus")
                    val paymentRef       = json.optString("paymentRef")
                    val paymentSubStatus = json.optString("paymentSubStatus")
                    val challengeRequired = json.optBoolean("challengeRequired")
                    val threeDsSessionId = json.optString("threeDsSessionId")
                    
                    // Extract acsUrl and redirectUrl; redirectUrl takes precedence
                    val acsUrl      = json.optString("acsUrl").let { if (it == "null" || it.isEmpty()) null else it }
                    // optString turns a JSON null into the text "null", so that text and the empty
                    // string both count as absent.
                    val redirectUrl = json.optString("redirectUrl").let { if (it == "null" || it.isEmpty()) null else it }

                    // ── Use the URL from the backend or construct it manually ──
                    val finalRedirectUrl = redirectUrl ?: acsUrl ?: if (threeDsSessionId.isNotEmpty()) {
                        // The URL is chosen from redirectUrl, then acsUrl, and otherwise built
                        // from the 3DS session id with the merchant redirect from ApiConfig as a
                        // query parameter; Uri.Builder encodes each parameter value. With no
                        // session id either, the URL is null.
                        val builtUrl = Uri.Builder()
                            .scheme("https")
                            .authority("3ds.evervault.com")
                            .appendQueryParameter("team", "YOUR_TEAM_ID")
                            .appendQueryParameter("app", "YOUR_APP_ID")
                            .appendQueryParameter("session", threeDsSessionId)
                            .appendQueryParameter("redirect", ApiConfig.MERCHANT_3DS_REDIRECT_URL)
                            .build()
                            .toString()
                        println("[SDK] 3DS URL: $builtUrl")
                        builtUrl
                    } else null

                    // ── Case: 3DS Challenge Required ──────────────────
                    if (paymentSubStatus == "AUTH_REQUIRED" || challengeRequired) {
                        // Either signal sends the user to 3DS; the AuthRequired state keeps
                        // paymentRef and the session id for verifyOtp and handleThreeDsSuccess,
                        // and redirectUrl may be null.
                        _uiState.value = UiState.AuthRequired(
                            paymentRef       = paymentRef,
                            threeDsSessionId = threeDsSessionId,
                            cardLastFour     = rawCardNumber.takeLast(4),
                            redirectUrl      = finalRedirectUrl
                        )
                    } else {
                        // ── Case: Success (no 3DS) ────────────────────────
                        val success = CardPaymentResponse(
                            status           = paymentStatus,
                            transactionId    = paymentRef,
                            paymentSessionId = threeDsSessionId,
                            amount           = paymentInfo.amount,
                            currency         = paymentInfo.currency,
                            message          = json.optString("message", "Payment Successful"),
                            cardSaved        = _saveCard.value
                        )
                        // threeDsSessionId may be empty here, and cardSaved reflects the save-card
                        // toggle at the moment of the reply.
                        emitPaymentSuccess(success)
                    }

                } else {
                    // A reply without success true becomes an Error with the server message, or
                    // "Payment failed" when there is none.
                    _uiState.value = UiState.Error(
                        json.optString("message", "Payment failed")
                    )
                }

            } catch (e: Exception) {
                // Catches failures from the request itself and from reading its reply, and leaves
                // uiState in Error instead of stuck in Loading.
                _uiState.value = UiState.Error(e.message ?: "Network error")
            }
        }
    }

    // Initiates a crypto payment and emits the returned cryptoPaymentUrl as a redirect
    fun initiateCryptoPayment() {
        viewModelScope.launch {
            try {
                // Show full-screen loading spinner
                _uiState.value = UiState.Loading


                val json = withContext(Dispatchers.IO) {
                    initiateCryptoResponse()
                }

                // Success is not enough on its own: a reply with a blank cryptoPaymentUrl becomes
                // an Error, because no redirect can be made.
                if (json.optBoolean("success")) {
                    val cryptoUrl = json.optString("cryptoPaymentUrl")
                    if (cryptoUrl.isNotBlank()) {
                        // Emit redirect to the crypto payment page
                        _uiState.value = UiState.CryptoRedirect(cryptoUrl)
                    } else {
                        _uiState.value = UiState.Error("Crypto payment URL not found in response")
                    }
                } else {
                    _uiState.value = UiState.Error(
                        json.optString("message", "Crypto initiation failed")
                    )
                }

            } catch (e: Exception) {
                _uiState.value = UiState.Error(e.message ?: "Network error during crypto initiation")
            }
        }
    }

    // ── 3DS OTP VALIDATION ───────────────────────────────────────────────────
    fun verifyOtp(otp: String) {
        // The AuthRequired state is captured before the coroutine starts, so its paymentRef and
        // session id stay usable after uiState turns to Loading; any other state makes the call a
        // no-op.
        val authState = _uiState.value
        if (authState !is UiState.AuthRequired) return
        if (_uiState.value is UiState.Loading) return

        viewModelScope.launch {
            try {
                _uiState.value = UiState.Loading

                val json = withContext(Dispatchers.IO) {
                    verifyOtpResponse(authState, otp)
                }

                // Success builds a response with a fixed SUCCESS status from the captured state;
                // failure moves to Error, which leaves AuthRequired, so further OTP calls are
                // ignored until a new AuthRequired appears.
                if (json.optBoolean("success")) {
                    val success = CardPaymentResponse(
                        status           = "SUCCESS",
                        transactionId    = authState.paymentRef,
                        paymentSessionId = authState.threeDsSessionId,
                        amount           = paymentInfo.amount,
                        currency         = paymentInfo.currency,
                        message          = "Payment Successful",
                        cardSaved        = _saveCard.value
                    )
                    emitPaymentSuccess(success)
                } else {
                    _uiState.value = UiState.Error(
                        json.optString("message", "OTP verification failed")
                    )
                }

            } catch (e: Exception) {
                _uiState.value = UiState.Error(
                    e.message ?: "Network error during OTP validation"
                )
            }
        }
    }

    fun resetError() {
        // Sets Idle from whatever the current state is, not only from Error.
        _uiState.value = UiState.Idle
    }

    /**
     * Brand, BIN details and lastBinFetched are not touched here; they clear on the next card
     * number edit that leaves fewer than 8 digits.
     */
    fun resetCardFields() {
        _cardNumber.value = ""
        _expiry.value = ""
        _cvv.value = ""
        _saveCard.value = false
        _uiState.value = UiState.Idle
    }

    fun handleThreeDsSuccess() {
        val currentState = _uiState.value
        // Ignored unless a 3DS challenge is pending, so a repeated callback after success has no
        // effect.
        if (currentState !is UiState.AuthRequired) return

        val success = CardPaymentResponse(
            status           = "SUCCESS",
            transactionId    = currentState.paymentRef,
            paymentSessionId = currentState.threeDsSessionId,
            amount           = paymentInfo.amount,
            currency         = paymentInfo.currency,
            message          = "Payment Successful",
            cardSaved        = _saveCard.value
        )
        // A coroutine is needed because emitPaymentSuccess suspends for its confirming delay.
        viewModelScope.launch {
            emitPaymentSuccess(success)
        }
    }

    fun handleThreeDsError(message: String?) {
        // Applies in any current state; a null message gets the default text.
        _uiState.value = UiState.ThreeDsFailed(
            message ?: "3DS Authentication Failed"
        )
    }

    // ── WALLET PAYMENT ───────────────────────────────────────────────────────
    // Initiates a wallet payment and emits a redirect to the returned deep link.
    // For BOTIM the paymentRef is stored before redirecting.
    fun initiateWalletPayment(subMode: String) {
        viewModelScope.launch {
            try {
                _uiState.value = UiState.Loading


                val json = withContext(Dispatchers.IO) {
                    initiateWalletResponse(subMode)
                }

                if (json.optBoolean("success")) {
                    // A missing or JSON-null responseLink becomes null, and a success reply
                    // without one ends in an Error.
                    val deepLink   = json.optString("responseLink").let { if (it.isBlank() || it == "null") null else it }
                    val paymentRef = json.optString("paymentRef")

                    if (!deepLink.isNullOrBlank()) {
                        // subMode is compared case-insensitively, and the BOTIM paymentRef goes to
                        // BotimPaymentManager before the redirect state is published.
                        if (subMode.uppercase() == "BOTIM" && paymentRef.isNotBlank()) {
                            Log.d("BOTIM_DEEP_LINK", "[ViewModel] Storing BOTIM paymentRef: $paymentRef")
                            BotimPaymentManager.setPaymentRef(paymentRef)
                        }
                        _uiState.value = UiState.WalletRedirect(deepLink, subMode, paymentRef)
                    } else {
                        _uiState.value = UiState.Error("Wallet deep link not found in response")
                    }
                } else {
                    _uiState.value = UiState.Error(
                        json.optString("message", "Wallet initiation failed")
                    )
                }

            } catch (e: Exception) {
                _uiState.value = UiState.Error(e.message ?: "Network error during wallet initiation")
            }
        }
    }
    
    fun cancelOrder(onDone: () -> Unit = {}) {
        val token = _orderToken.value
        // With no order token, onDone runs at once on the caller's thread and no request is made;
        // otherwise onDone is handed to cancelOrderRequest inside viewModelScope.
        if (token.isBlank()) { onDone(); return }

        viewModelScope.launch {
            cancelOrderRequest(onDone, token)
        }
    }

    fun cancelCryptoAttempt(onDone: () -> Unit = {}) {
        val token = _orderToken.value
        // Same rule as cancelOrder: a blank token calls onDone at once, and otherwise onDone is
        // handed to cancelCryptoAttemptRequest.
        if (token.isBlank()) { onDone(); return }

        viewModelScope.launch {
            cancelCryptoAttemptRequest(onDone, token)
        }
    }
}
