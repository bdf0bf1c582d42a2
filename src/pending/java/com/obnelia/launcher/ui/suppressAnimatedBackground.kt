package com.obnelia.launcher.ui

import androidx.compose.runtime.ProduceStateScope
import com.obnelia.launcher.ui.overlay.CARD_FLIP_DURATION_MS
import kotlinx.coroutines.delay

// Suppression only starts once the card flip animation has had time to finish.
private suspend fun suppressAnimatedBackground(
    scope: ProduceStateScope<Boolean>,
    shouldFreezeBackdrop: Boolean,
) {
    // Unfreezing applies immediately; only freezing waits for the flip to finish.
    if (!shouldFreezeBackdrop) {
        scope.value = false
    } else {
        delay(CARD_FLIP_DURATION_MS.toLong())
        scope.value = true
    }
}
