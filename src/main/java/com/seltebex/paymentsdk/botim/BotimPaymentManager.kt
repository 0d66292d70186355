package com.seltebex.paymentsdk.botim

import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * A single shared holder: only one payment ref and one success/failure pair exist at a time.
 * Calling registerCallbacks again replaces the earlier pair.
 */
object BotimPaymentManager {

    private const val TAG = "BotimPaymentManager"

    private val _currentPaymentRef = AtomicReference<String?>(null)
    val currentPaymentRef: String? get() = _currentPaymentRef.get()

    /**
     * Starts false. setPaymentRef resets it to false, while clearPaymentRef and cancelPoll set it
     * to true.
     */
    private val pollCancelled = AtomicBoolean(false)

    private var onSuccessCallback: (() -> Unit)? = null
    private var onFailureCallback: ((String) -> Unit)? = null

    // set payment ref for polling and re-enable polling
    fun setPaymentRef(ref: String) {
        Log.d(TAG, "setPaymentRef: $ref")
        _currentPaymentRef.set(ref)
        pollCancelled.set(false)
    }

    fun clearPaymentRef() {
        Log.d(TAG, "clearPaymentRef: was ${_currentPaymentRef.get()}")
        _currentPaymentRef.set(null)
        pollCancelled.set(true)
    }

    // register callbacks to be notified of the payment result
    fun registerCallbacks(
        onSuccess: () -> Unit,
        onFailure: (String) -> Unit
    ) {
        Log.d(TAG, "registerCallbacks set")
        onSuccessCallback = onSuccess
        onFailureCallback = onFailure
    }

    // no longer notify callbacks
    fun unregisterCallbacks() {
        Log.d(TAG, "unregisterCallbacks")
        onSuccessCallback = null
        onFailureCallback = null
    }

    // trigger success callback and clear
    fun notifySuccess() {
        Log.d(TAG, "notifySuccess → triggering callback")
        onSuccessCallback?.invoke()
        // Callbacks are cleared after they are invoked, so each registration fires at most once. A
        // later notify call does nothing.
        clearCallbacksAfterNotify()
    }

    // trigger failure callback and clear
    fun notifyFailure(reason: String) {
        Log.d(TAG, "notifyFailure: $reason → triggering callback")
        onFailureCallback?.invoke(reason)
        clearCallbacksAfterNotify()
    }

    // whether polling should stop
    fun shouldCancelPoll(): Boolean = pollCancelled.get()

    /**
     * Unlike clearPaymentRef, this stops polling but keeps currentPaymentRef.
     */
    fun cancelPoll() {
        pollCancelled.set(true)
    }

    // clear callbacks so notify is no longer triggered
    private fun clearCallbacksAfterNotify() {
        onSuccessCallback = null
        onFailureCallback = null
    }
}
