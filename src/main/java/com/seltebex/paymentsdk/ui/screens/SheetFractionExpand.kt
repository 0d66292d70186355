/*
 * Animates the given sheet fraction up to 1 over 600 ms, suspending until the tween finishes.
 */
package com.seltebex.paymentsdk.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

internal suspend fun sheetFractionExpand(sheetFraction: Animatable<Float, AnimationVector1D>) {
    // The easing moves quickly at first and slows as the value nears 1.
    sheetFraction.animateTo(
        1f,
        animationSpec = tween(durationMillis = 600, easing = FastOutSlowInEasing),
    )
}
