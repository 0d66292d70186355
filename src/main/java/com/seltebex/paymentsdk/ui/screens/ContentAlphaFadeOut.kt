/*
 * Fades the given content alpha to fully transparent over 300 ms, suspending the caller until the
 * tween finishes.
 */
package com.seltebex.paymentsdk.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

internal suspend fun contentAlphaFadeOut(contentAlpha: Animatable<Float, AnimationVector1D>) {
    // The tween starts from the Animatable's current value, and a later animateTo on it cancels
    // this call.
    contentAlpha.animateTo(
        0f,
        animationSpec = tween(durationMillis = 300, easing = FastOutSlowInEasing),
    )
}
