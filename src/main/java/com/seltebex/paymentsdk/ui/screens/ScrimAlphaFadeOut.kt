/*
 * Fades the given scrim alpha to 0 over 400 ms, suspending the caller until the animation
 * completes.
 */
package com.seltebex.paymentsdk.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

internal suspend fun scrimAlphaFadeOut(scrimAlpha: Animatable<Float, AnimationVector1D>) {
    // Cancelling the calling coroutine stops the fade partway.
    scrimAlpha.animateTo(
        0f,
        animationSpec = tween(durationMillis = 400, easing = FastOutSlowInEasing),
    )
}
