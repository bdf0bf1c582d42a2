package com.obnelia.launcher.ui.home

import android.graphics.Bitmap
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Rect
import com.obnelia.launcher.ui.home.platformoptions.PlatformOptionsUiState
import com.obnelia.launcher.ui.overlay.CardFlipState

/**
 * Orchestrator state for the platform options flip-to-reveal animation.
 *
 * Wraps a [CardFlipState] and adds platform-specific state: the
 * [PlatformOptionsUiState] being displayed and the frozen frame snapshot
 * (background/foreground bitmaps, outline, foreground box) captured when
 * the dialog opens.
 */
@Stable
class PlatformOptionsFlipState {

    // ── Composed flip primitive ──

    val flip = CardFlipState()

    // ── Platform-specific: UI model ────────────────────────────────────────

    var platformOptionsState: PlatformOptionsUiState? by mutableStateOf(null)
        private set

    // ── Platform-specific: frozen bitmaps (captured once at dialog open) ──

    var frozenBackgroundBitmap: Bitmap? by mutableStateOf(null)
        private set

    var frozenForegroundBitmap: Bitmap? by mutableStateOf(null)
        private set

    /** Card outline from the frame snapshot taken at dialog open. */
    var frozenOutline: PlatformCardOutline? by mutableStateOf(null)
        private set

    /** Foreground box from the frame snapshot taken at dialog open. */
    var frozenForegroundBox: PlatformFrontFaceForegroundBox? by mutableStateOf(null)
        private set

    // ── Predicates ─────────────────────────────────────────────────────────

    val isActive: Boolean
        get() = platformOptionsState != null

    // ── Actions ────────────────────────────────────────────────────────────

    /** Starts the opening animation with frozen frame captured before popup. */
    fun startOpening(
        state: PlatformOptionsUiState,
        bounds: Rect,
        cornerRadiusDp: Float? = null,
        frameSnapshot: PlatformCardFrameSnapshot? = null,
    ) {
        // All four frozen fields are overwritten, even with a null snapshot, so nothing from an
        // earlier open carries over.
        platformOptionsState = state
        frozenBackgroundBitmap = frameSnapshot?.backgroundBitmap
        frozenForegroundBitmap = frameSnapshot?.foregroundBitmap
        frozenOutline = frameSnapshot?.outline
        frozenForegroundBox = frameSnapshot?.foregroundBox
        // The frozen fields are set before the flip starts, so the first animated frame can
        // already read them.
        flip.startOpening(bounds, cornerRadiusDp)
    }

    /**
     * Update the displayed state (e.g. after a toggle) while the dialog
     * is open. Ignored if a close animation is in progress.
     */
    fun updateState(state: PlatformOptionsUiState) {
        // A toggle that arrives during the close animation is dropped, so the face flipping away
        // keeps its content. A state that arrives after reset is also dropped, so it cannot make
        // isActive true again.
        if (platformOptionsState != null && !flip.isClosing) {
            platformOptionsState = state
        }
    }

    /** Starts the closing animation. */
    fun startClosing() {
        flip.startClosing()
    }

    /** Fully resets all state after the close animation completes. */
    fun reset() {
        // Clearing this makes isActive false. Dropping the bitmaps releases their references once
        // the close animation has finished.
        platformOptionsState = null
        frozenBackgroundBitmap = null
        frozenForegroundBitmap = null
        frozenOutline = null
        frozenForegroundBox = null
        flip.reset()
    }
}
