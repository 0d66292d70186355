/*
 * Sets a window's status bar back to a saved color when the owning disposable effect is disposed.
 */
package com.seltebex.paymentsdk.ui.screens

import android.view.Window

import androidx.compose.runtime.DisposableEffectResult

internal class StatusBarColorRestorer(
    private val window: Window,
    private val originalColor: Int,
) : DisposableEffectResult {
    /**
     * Writes the color captured at construction, whatever changes were made to the window in
     * between.
     */
    override fun dispose() {
        window.statusBarColor = originalColor
    }
}
