/*
 * Animates the given corner radius down to 0 over 600 ms, suspending the caller until the tween
 * finishes.
 */
package com.seltebex.paymentsdk.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

internal suspend fun cornerRadiusCollapse(cornerRadius: Animatable<Float, AnimationVector1D>) {
    // Uses the same duration and easing as sheetFractionExpand, so the two end together when
    // launched at once.
    cornerRadius.animateTo(
        0f,
        animationSpec = tween(durationMillis = 600, easing = FastOutSlowInEasing),
    )
}
