package com.obnelia.launcher.managers

import android.graphics.Bitmap
import android.graphics.Rect
import android.os.SystemClock
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Holds the latest projection frame and state as hot flows. `frame` is null before the first
 * publish and after `clearFrame`.
 */
@Singleton
class MirrorProjectionFrameBus @Inject constructor() {
    data class ProjectionFrame(
        val bitmap: Bitmap,
        val sourceRect: Rect,
        val frameNumber: Long,
        val capturedAtUptimeMs: Long,
        val displayWidth: Int,
        val displayHeight: Int,
    )

    private val _frame = MutableStateFlow<ProjectionFrame?>(null)
    val frame: StateFlow<ProjectionFrame?> = _frame.asStateFlow()

    private val _isProjectionRunning = MutableStateFlow(false)
    val isProjectionRunning: StateFlow<Boolean> = _isProjectionRunning.asStateFlow()

    // Latest known target aspect ratio; `null` while unknown.
    private val _targetAspectRatio = MutableStateFlow<Float?>(null)
    val targetAspectRatio: StateFlow<Float?> = _targetAspectRatio.asStateFlow()

    // Pixel size of the widget the projection is drawn into; `(0, 0)` until a
    // size is set via `updateTargetWidgetSize`.
    private val _targetWidgetSize = MutableStateFlow(0 to 0)
    val targetWidgetSize: StateFlow<Pair<Int, Int>> = _targetWidgetSize.asStateFlow()

    // One-shot failure signal. No replay, so a failure emitted while nobody
    // collects is not delivered to later collectors; the extra buffer lets
    // `tryEmit` succeed from synchronous call sites while collectors catch up.
    private val _failures = MutableSharedFlow<ProjectionFailureReason>(extraBufferCapacity = 8)
    val failures: SharedFlow<ProjectionFailureReason> = _failures.asSharedFlow()

    /**
     * Not reset by `clearFrame`, so frame numbers keep rising across clears.
     */
    private var frameCounter: Long = 0

    fun markProjectionRunning(running: Boolean) {
        // Independent of the frame: stopping does not clear the cached frame.
        _isProjectionRunning.value = running
    }

    /**
     * Discards the cached frame without touching projection-running state.
     */
    fun clearFrame() {
        _frame.value = null
    }

    /**
     * Stores the latest target aspect ratio. Null, zero, negative or
     * non-finite input is normalized to null.
     */
    fun updateTargetAspectRatio(ratio: Float?) {
        _targetAspectRatio.value = ratio
            ?.takeIf { it.isFinite() && it > 0f }
    }

    fun updateTargetWidgetSize(widthPx: Int, heightPx: Int) {
        // Negative sizes clamp to zero, e.g. (-5, 300) becomes (0, 300).
        _targetWidgetSize.value = widthPx.coerceAtLeast(0) to heightPx.coerceAtLeast(0)
    }

    fun publishFrame(
        bitmap: Bitmap,
        sourceRect: Rect,
        displayWidth: Int,
        displayHeight: Int,
        capturedAtUptimeMs: Long = SystemClock.uptimeMillis(),
    ) {
        frameCounter += 1
        _frame.value = ProjectionFrame(
            bitmap = bitmap,
            sourceRect = Rect(sourceRect),
            frameNumber = frameCounter,
            capturedAtUptimeMs = capturedAtUptimeMs,
            displayWidth = displayWidth,
            displayHeight = displayHeight,
        )
    }

    fun reportFailure(reason: ProjectionFailureReason) {
        // The result of `tryEmit` is ignored, so a failure that does not fit the buffer is
        // dropped.
        _failures.tryEmit(reason)
    }
}
