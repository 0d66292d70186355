package com.seltebex.paymentsdk.util

import android.util.Log

/**
 * Debug logging for the SDK under one tag.
 */
object Logger {
    private const val TAG = "PaymentSDK"

    fun d(message: String) {
        Log.d(TAG, message)
    }
}
