/*
 * Four Animatables hold the sheet's height fraction, its corner radius, the content alpha and the
 * scrim alpha. The layout reads them on every frame, so the effect keyed on isReady drives the
 * whole animation by changing them. That effect runs its steps in a fixed order, expanding the
 * height and squaring the corners in parallel, and it calls onNavigateToPaymentOptions only after
 * the last step finishes. A DisposableEffect recolours the status bar while a window can be found.
 */
package com.seltebex.paymentsdk.ui.screens

import android.app.Activity
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.seltebex.paymentsdk.ui.theme.OmnisBgPeach
import com.seltebex.paymentsdk.ui.theme.OmnisOrange
import com.seltebex.paymentsdk.ui.theme.OmnisText
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * A sheet over a scrim while the checkout loads. Once isReady, the content fades, the sheet opens
 * to full height with square corners, the scrim fades, and then onNavigateToPaymentOptions runs.
 */
@Composable
fun OmnisLoadingScreen(isReady: Boolean, onNavigateToPaymentOptions: () -> Unit) {
    // When the context is not an Activity, window is null and the status bar is left untouched.
    val window = (LocalContext.current as? Activity)?.window
    if (window != null) {
        // The status bar takes the brand colour while this screen shows; the restorer puts the
        // host's colour back when it leaves.
        DisposableEffect(window) {
            // The host's colour is read before it is overwritten, so the restorer gets the value
            // it needs to put back.
            val original = window.statusBarColor
            window.statusBarColor = OmnisOrange.toArgb()
            // The returned restorer's dispose runs when this screen leaves composition or when the
            // window key changes.
            StatusBarColorRestorer(window, original)
        }
    }
    // The starting state is a sheet at 40% of the height, 28 dp corners, opaque content and a 0.4
    // scrim. remember keeps these across recompositions, so recomposing does not reset the
    // animation.
    val sheetFraction = remember { Animatable(0.4f) }
    val cornerRadius = remember { Animatable(28f) }
    val contentAlpha = remember { Animatable(1f) }
    val scrimAlpha = remember { Animatable(0.4f) }

    // A change of isReady cancels a running effect and starts it again. While isReady is false,
    // the effect returns at once and the starting values stay.
    LaunchedEffect(isReady) {
        if (!passThroughBoolean(isReady)) return@LaunchedEffect
        contentAlphaFadeOut(contentAlpha)
        // coroutineScope waits for both children to finish, so the scrim fade starts only after
        // the sheet is fully open.
        coroutineScope {
            launch { sheetFractionExpand(sheetFraction) }
            launch { cornerRadiusCollapse(cornerRadius) }
        }
        scrimAlphaFadeOut(scrimAlpha)
        // If the effect is cancelled before this point, for example because the screen leaves,
        // navigation is never called.
        onNavigateToPaymentOptions()
    }

    // BottomCenter anchors the sheet, so growing its height fraction extends it upward.
    Box(
        Modifier.fillMaxSize().background(OmnisText.copy(alpha = scrimAlpha.value)),
        contentAlignment = Alignment.BottomCenter,
    ) {
        // The fraction is taken of the box's height, so 0.4 fills 40% of the screen. The corner
        // floats are read as dp.
        Column(
            Modifier.fillMaxWidth().fillMaxHeight(sheetFraction.value)
                .background(OmnisBgPeach, RoundedCornerShape(topStart = cornerRadius.value.dp, topEnd = cornerRadius.value.dp))
                .alpha(contentAlpha.value),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        ) {
            CircularProgressIndicator(color = OmnisOrange)
            Text("Loading your checkout", color = OmnisText)
        }
    }
}
