/*
 * Returns the given Boolean unchanged; the body never actually suspends.
 */
package com.seltebex.paymentsdk.ui.screens

internal suspend fun passThroughBoolean(value: Boolean): Boolean = value
