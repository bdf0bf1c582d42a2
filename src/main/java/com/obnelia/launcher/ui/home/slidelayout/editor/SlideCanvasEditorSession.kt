package com.obnelia.launcher.ui.home.slidelayout.editor

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import com.obnelia.launcher.ui.home.slidelayout.SlideCanvasMetrics
import com.obnelia.launcher.ui.home.slidelayout.SlideSurface

/**
 * Observable state of one slide-canvas editing session on [surface].
 */
class SlideCanvasEditorSession(
    val surface: SlideSurface,
    initial: SlideCanvasEditorState,
) {
    var state by mutableStateOf(initial)

    /**
     * The last measured canvas metrics. Null until the first measurement.
     */
    var measured: SlideCanvasMetrics? by mutableStateOf(null)

    /**
     * Incremented each time [refused] is called, so observers can play a bump.
     */
    var bumpTicket by mutableIntStateOf(0)
        /**
         * Only refused changes it, so each change stands for exactly one refusal.
         */
        private set

    /**
     * Direction of the last refused bump. Left as-is when [refused] gets no axis.
     */
    var bumpAxis: Offset by mutableStateOf(DEFAULT_BUMP_AXIS)
        private set

    /** Signals a refused move. An optional [axis] sets the bump direction. */
    fun refused(axis: Offset?) {
        // A null axis keeps the previous direction, which starts at (1, 0).
        if (axis != null) {
            bumpAxis = axis
        }
        // Bumped even when the axis is unchanged, so repeated refusals still show as a change.
        bumpTicket += 1
    }

    private companion object {
        val DEFAULT_BUMP_AXIS = Offset(1f, 0f)
    }
}
