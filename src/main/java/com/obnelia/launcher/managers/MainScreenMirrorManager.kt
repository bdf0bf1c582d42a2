/*
 * Keeps the state of a primary-screen mirror widget: it collects frames, running state and
 * failures from the projection frame bus and republishes them as state flows for the UI. A poll
 * loop runs while the widget is active and ticks every STATE_POLL_MS. Each tick either starts
 * capture when a consent token is held, asks the UI for a projection prompt when it is not, or
 * stops capture in trackpad-only mode. onProjectionPermissionResult stores the consent code and
 * intent that startProjectionSessionIfNeeded later hands to the capture service. Touches are
 * mapped from widget coordinates to the latest source rectangle or to the full display size, then
 * passed to two forwarders; both forwarders are reset when the widget goes inactive or the
 * accessibility service turns off.
 */
package com.obnelia.launcher.managers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Build
import android.util.DisplayMetrics
import android.util.Log
import android.view.MotionEvent
import android.view.WindowManager

import com.obnelia.launcher.data.preferences.MainScreenMirrorPreferences
import com.obnelia.launcher.input.HotkeyAccessibilityService
import com.obnelia.launcher.services.MirrorProjectionCaptureService
import com.obnelia.launcher.ui.secondary.widgets.MainScreenMirrorConfig
import com.obnelia.launcher.ui.secondary.widgets.MainScreenMirrorMath
import com.obnelia.launcher.ui.secondary.widgets.MirrorAnchorPreset
import com.obnelia.launcher.ui.secondary.widgets.TouchPadMath

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest

/**
 * Mirrors the primary screen into a widget via media projection and forwards
 * widget touches back to the primary display.
 */
@Singleton
class MainScreenMirrorManager @Inject constructor(
    private val mainScreenMirrorPreferences: MainScreenMirrorPreferences,
    private val projectionFrameBus: MirrorProjectionFrameBus,
    // Hilt: use application context only; never hold Activity/Service context in singletons.
    @ApplicationContext private val context: Context,
    // Application-lifetime scope for the collectors started in init.
    private val applicationScope: CoroutineScope
) {

    /**
     * One published frame. sourceRect is the region that handleMirrorTouchEvent maps widget points
     * into; frameNumber and capturedAtUptimeMs are copied unchanged from the bus frame.
     */
    data class MirrorFrame(
        val bitmap: Bitmap,
        val sourceRect: Rect,
        val frameNumber: Long,
        val capturedAtUptimeMs: Long
    )

    /**
     * Stays null until a bus frame arrives while the widget is active. It returns to null when the
     * bus emits null or the widget goes inactive. While frozen, it keeps the last frame because
     * the bus collector skips updates.
     */
    private val _mirrorFrame = MutableStateFlow<MirrorFrame?>(null)
    val mirrorFrame: StateFlow<MirrorFrame?> = _mirrorFrame.asStateFlow()

    /**
     * Starts as NotRequired. Several writers keep DeniedDisabled unless a running projection or a
     * stored token overrides it. clearProjectionDeniedState moves it back to NotRequired, and an
     * OK permission result moves it to Active.
     */
    private val _projectionPermissionState =
        MutableStateFlow(ProjectionPermissionState.NotRequired)
    val projectionPermissionState: StateFlow<ProjectionPermissionState> =
        _projectionPermissionState.asStateFlow()

    // One-shot permission prompt trigger.
    private val _projectionPermissionRequests = MutableSharedFlow<Unit>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    /**
     * The flow has no replay, so a prompt emitted while nothing collects is lost.
     * hasPendingProjectionPrompt then blocks further non-forced prompts until a permission result
     * arrives or clearProjectionDeniedState runs.
     */
    val projectionPermissionRequests: SharedFlow<Unit> =
        _projectionPermissionRequests.asSharedFlow()

    /**
     * The same flow is read again through .value in both touch handlers, so each event checks the
     * current service state.
     */
    val isAccessibilityServiceEnabled: StateFlow<Boolean> =
        HotkeyAccessibilityService.isServiceEnabled()

    /**
     * A copy of the last bus frame's source rectangle. While it is null, handleMirrorTouchEvent
     * refuses every event.
     */
    private var latestSourceRect: Rect? = null
    /**
     * Projection failures set this to false. Turning it off through setCaptureEnabled also
     * deactivates the widget.
     */
    private val _captureEnabled = MutableStateFlow(false)
    val captureEnabled: StateFlow<Boolean> = _captureEnabled.asStateFlow()
    private val _showSettingsOverlay = MutableStateFlow(false)
    val showSettingsOverlay: StateFlow<Boolean> = _showSettingsOverlay.asStateFlow()
    /**
     * While true, bus frames are ignored and the poll loop neither starts capture nor prompts.
     */
    private val _isFrozen = MutableStateFlow(false)
    val isFrozen: StateFlow<Boolean> = _isFrozen.asStateFlow()

    /**
     * Private activity flag. Bus frames are accepted only while it is true, and collectLatest
     * restarts the poll loop each time it changes.
     */
    private val isMirrorWidgetActive = MutableStateFlow(false)

    /**
     * The consent result code and intent together form the token; hasProjectionConsentToken needs
     * both. They are cleared on denial, on consent, revoke or start failures, and on a forced
     * prompt.
     */
    @Volatile
    private var projectionResultCode: Int? = null
    @Volatile
    private var projectionResultData: Intent? = null
    /**
     * Keeps the 150 ms poll loop from emitting a new prompt on every tick while one is already
     * outstanding.
     */
    @Volatile
    private var hasPendingProjectionPrompt = false
    /**
     * Holds a separate bitmap copy, so the frozen image does not share the bitmap of the live
     * frame.
     */
    private val _frozenFrame = MutableStateFlow<MirrorFrame?>(null)
    val frozenFrame: StateFlow<MirrorFrame?> = _frozenFrame.asStateFlow()
    /**
     * Written by the config collector and read by the poll loop, which run in different
     * coroutines.
     */
    @Volatile
    private var activeConfig: MainScreenMirrorConfig = mainScreenMirrorPreferences.config.value.clamped()
    /**
     * Both dimensions stay 0 until refreshPrimaryDisplayDimensions succeeds.
     * handleTrackpadTouchEvent refuses events while either is 0.
     */
    private var primaryDisplayWidth = 0f
    private var primaryDisplayHeight = 0f

    /**
     * One forwarder serves touches mapped through the mirrored source rectangle; the other serves
     * trackpad touches mapped to the whole display.
     */
    private val systemWideTouchForwarder = SystemWideTouchForwarder()
    private val trackpadTouchForwarder = ContinuousGestureForwarder()

    @Volatile
    private var targetWidgetAspectRatio: Float? = null

    init {
        // Refresh all runtime gates whenever persisted config changes.
        applicationScope.launch {
            // Each emitted config is clamped before it is stored. The permission state is then
            // recomputed from the running state and the token.
            mainScreenMirrorPreferences.config.collect { config ->
                activeConfig = config.clamped()
                handleConfigUpdate()
            }
        }

        applicationScope.launch {
            // Both forwarders are reset whenever the service reports disabled. The touch handlers
            // also refuse events until the service is enabled again.
            HotkeyAccessibilityService.isServiceEnabled().collect { enabled ->
                if (!enabled) {
                    systemWideTouchForwarder.reset()
                    trackpadTouchForwarder.reset()
                }
            }
        }

        applicationScope.launch {
            projectionFrameBus.frame.collect { busFrame ->
                if (!isMirrorWidgetActive.value) return@collect
                if (_isFrozen.value) return@collect

                // A null bus frame clears the source rectangle, so mirror touches stop being
                // forwarded until a new frame arrives.
                if (busFrame == null) {
                    latestSourceRect = null
                    _mirrorFrame.value = null
                    return@collect
                }

                // The bus Rect is copied separately for the field and for the published frame, so
                // none of the three share one mutable Rect.
                latestSourceRect = Rect(busFrame.sourceRect)
                _mirrorFrame.value = MirrorFrame(
                    bitmap = busFrame.bitmap,
                    sourceRect = Rect(busFrame.sourceRect),
                    frameNumber = busFrame.frameNumber,
                    capturedAtUptimeMs = busFrame.capturedAtUptimeMs
                )
            }
        }

        applicationScope.launch {
            // Running or holding a token maps to Active, and DeniedDisabled is kept. Otherwise the
            // state becomes WaitingForPermission; for example, a stop with no token while
            // NotRequired becomes WaitingForPermission.
            projectionFrameBus.isProjectionRunning.collect { isRunning ->
                _projectionPermissionState.value = when {
                    isRunning -> ProjectionPermissionState.Active
                    hasProjectionConsentToken() -> ProjectionPermissionState.Active
                    _projectionPermissionState.value == ProjectionPermissionState.DeniedDisabled ->
                        ProjectionPermissionState.DeniedDisabled
                    else -> ProjectionPermissionState.WaitingForPermission
                }
            }
        }

        applicationScope.launch {
            projectionFrameBus.failures.collect { reason ->
                when (reason) {
                    // These failures turn capture off and drop the token. With the state at
                    // DeniedDisabled, the poll loop neither restarts capture nor prompts again.
                    ProjectionFailureReason.ConsentDeniedOrMissing,
                    ProjectionFailureReason.PermissionRevoked,
                    ProjectionFailureReason.StartFailed -> {
                        _captureEnabled.value = false
                        hasPendingProjectionPrompt = false
                        projectionResultCode = null
                        projectionResultData = null
                        _projectionPermissionState.value =
                            ProjectionPermissionState.DeniedDisabled
                    }

                    // The token is kept here, and DeniedDisabled is overwritten. If the widget is
                    // still active, the next poll tick may start the service again.
                    ProjectionFailureReason.ServiceStopped -> {
                        _projectionPermissionState.value = when {
                            hasProjectionConsentToken() ->
                                ProjectionPermissionState.Active
                            else -> ProjectionPermissionState.WaitingForPermission
                        }
                    }
                }
            }
        }

        // Polls the projection state while the mirror widget is active.
        applicationScope.launch {
            // collectLatest cancels the running loop at its delay when the flag flips, so only one
            // loop runs at a time.
            isMirrorWidgetActive.collectLatest { active ->
                if (!active) {
                    // Deactivation clears the frame and rectangle, resets both forwarders and
                    // stops any running capture.
                    latestSourceRect = null
                    _mirrorFrame.value = null
                    systemWideTouchForwarder.reset()
                    trackpadTouchForwarder.reset()
                    stopProjectionSession(ProjectionStopReason.WidgetInactive)
                    return@collectLatest
                }

                // The flag is rechecked each tick, so the loop ends even if cancellation arrives
                // late.
                while (isMirrorWidgetActive.value) {
                    when {
                        // Trackpad-only mode and a frozen frame never start projection or prompt;
                        // trackpad-only mode also stops a running projection, and otherwise the
                        // loop only waits until the mode or activity changes.
                        activeConfig.trackpadOnlyMode -> {
                            if (projectionFrameBus.isProjectionRunning.value) {
                                stopProjectionSession(ProjectionStopReason.UserDisabled)
                            }
                            delay(STATE_POLL_MS)
                        }
                        _isFrozen.value -> {
                            delay(STATE_POLL_MS)
                        }
                        else -> {
                            // Examples: with a token, start is a no-op while capture is already
                            // running. With no token and state WaitingForPermission, only the
                            // first tick emits a prompt. When DeniedDisabled, the tick just waits.
                            if (hasProjectionConsentToken()) {
                                startProjectionSessionIfNeeded()
                            } else if (_projectionPermissionState.value !=
                                ProjectionPermissionState.DeniedDisabled
                            ) {
                                requestProjectionSessionIfNeeded(forcePrompt = false)
                            }
                            delay(STATE_POLL_MS)
                        }
                    }
                }
            }
        }
    }

    /**
     * The mirror widget left composition: its settings overlay closes and the widget counts as
     * inactive, so the poll loop stops the projection.
     */
    fun onMirrorWidgetDisposed() {
        _showSettingsOverlay.value = false
        setMirrorWidgetActive(false)
    }

    /**
     * Deactivation also clears the freeze. Activation rereads display size, which trackpad mapping
     * needs; the poll loop's own cleanup runs separately when the flag changes.
     */
    fun setMirrorWidgetActive(active: Boolean) {
        isMirrorWidgetActive.value = active
        if (!active) {
            clearFreezeState()
            systemWideTouchForwarder.reset()
            trackpadTouchForwarder.reset()
        } else {
            refreshPrimaryDisplayDimensions()
        }
    }

    /**
     * A zero or negative side yields a null ratio; for example, 800 by 400 gives 2.0. Both the
     * ratio and the raw size go to the bus.
     */
    fun updateWidgetViewportSize(widthPx: Int, heightPx: Int) {
        val ratio = if (widthPx > 0 && heightPx > 0) {
            widthPx.toFloat() / heightPx.toFloat()
        } else {
            null
        }
        targetWidgetAspectRatio = ratio
        projectionFrameBus.updateTargetAspectRatio(ratio)
        projectionFrameBus.updateTargetWidgetSize(widthPx, heightPx)
    }

    /**
     * Enabling only sets the flag. Disabling also closes the overlay, clears the freeze and
     * deactivates the widget, which makes the poll loop stop projection.
     */
    fun setCaptureEnabled(enabled: Boolean) {
        _captureEnabled.value = enabled
        if (!enabled) {
            clearFreezeState()
            _showSettingsOverlay.value = false
            setMirrorWidgetActive(false)
        }
    }

    fun toggleCapture() {
        setCaptureEnabled(!_captureEnabled.value)
    }

    fun toggleSettingsOverlay() {
        _showSettingsOverlay.value = !_showSettingsOverlay.value
    }

    fun dismissSettingsOverlay() {
        _showSettingsOverlay.value = false
    }

    fun toggleFreezeFrame() {
        if (_isFrozen.value) {
            unfreezeFrame()
        } else {
            freezeFrame()
        }
    }

    /**
     * Does nothing when there is no live frame or the copy returns null. A null bitmap config
     * falls back to ARGB_8888, and the copy is immutable. Freezing also closes the settings
     * overlay.
     */
    private fun freezeFrame() {
        val currentFrame = _mirrorFrame.value ?: return
        val copiedFrozen = currentFrame.bitmap.copy(
            currentFrame.bitmap.config ?: Bitmap.Config.ARGB_8888,
            false
        ) ?: return
        _frozenFrame.value = currentFrame.copy(bitmap = copiedFrozen)
        _isFrozen.value = true
        _showSettingsOverlay.value = false
    }

    private fun unfreezeFrame() {
        _isFrozen.value = false
        _frozenFrame.value = null
    }

    private fun clearFreezeState() {
        _isFrozen.value = false
        _frozenFrame.value = null
    }

    /**
     * These setters only persist values. activeConfig picks them up later through the config
     * collector.
     */
    fun updateAnchorPreset(preset: MirrorAnchorPreset) {
        mainScreenMirrorPreferences.updateAnchorPreset(preset)
    }

    fun updateZoomLevel(level: Float) {
        mainScreenMirrorPreferences.updateZoomLevel(level)
    }

    fun resetMirrorConfig() {
        mainScreenMirrorPreferences.resetToDefaults()
    }

    /**
     * Projection stops right away instead of waiting for the loop to see the new config. The
     * trackpad forwarder is reset in both directions.
     */
    fun setTrackpadOnlyMode(enabled: Boolean) {
        mainScreenMirrorPreferences.setTrackpadOnlyMode(enabled)
        if (enabled) {
            stopProjectionSession(ProjectionStopReason.UserDisabled)
            clearFreezeState()
        }
        trackpadTouchForwarder.reset()
    }

    fun updateTrackpadSensitivity(sensitivity: Float) {
        mainScreenMirrorPreferences.updateTrackpadSensitivity(sensitivity)
    }

    /**
     * Returns false, leaving the event unconsumed, when the widget is inactive, the service is
     * off, either size is not positive, or mapping yields null. Points map to the full display
     * size, not to the mirrored source rectangle.
     */
    fun handleTrackpadTouchEvent(
        event: MotionEvent,
        widgetWidthPx: Float,
        widgetHeightPx: Float
    ): Boolean {
        if (!isMirrorWidgetActive.value) return false
        if (!HotkeyAccessibilityService.isServiceEnabled().value) return false
        if (primaryDisplayWidth <= 0f || primaryDisplayHeight <= 0f) return false
        if (widgetWidthPx <= 0f || widgetHeightPx <= 0f) return false

        val mapped = TouchPadMath.mapAbsolute(
            widgetX = event.x,
            widgetY = event.y,
            widgetWidth = widgetWidthPx,
            widgetHeight = widgetHeightPx,
            sourceWidth = primaryDisplayWidth,
            sourceHeight = primaryDisplayHeight
        ) ?: return false

        return trackpadTouchForwarder.handleEvent(
            event = event,
            mappedX = mapped.first,
            mappedY = mapped.second
        )
    }

    /**
     * Uses the application context's WindowManager: current window bounds on Android R and later,
     * the default display's real metrics before that. On failure the error is logged and earlier
     * values, initially 0, are kept.
     */
    @Suppress("DEPRECATION")
    fun refreshPrimaryDisplayDimensions() {
        runCatching {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val metrics = windowManager.currentWindowMetrics
                primaryDisplayWidth = metrics.bounds.width().toFloat()
                primaryDisplayHeight = metrics.bounds.height().toFloat()
            } else {
                val metrics = DisplayMetrics()
                windowManager.defaultDisplay.getRealMetrics(metrics)
                primaryDisplayWidth = metrics.widthPixels.toFloat()
                primaryDisplayHeight = metrics.heightPixels.toFloat()
            }
        }.onFailure { throwable ->
            Log.w(TAG, "Failed to read primary display dimensions", throwable)
        }
    }

    fun hasProjectionConsentToken(): Boolean {
        return projectionResultCode != null && projectionResultData != null
    }

    /**
     * A forced call drops the token, stops any running capture and always emits a prompt. A
     * non-forced call with a token starts capture and returns Active. A non-forced call without a
     * token sets WaitingForPermission and emits only when no prompt is pending.
     */
    fun requestProjectionSessionIfNeeded(forcePrompt: Boolean = false) {
        if (forcePrompt) {
            projectionResultCode = null
            projectionResultData = null
            hasPendingProjectionPrompt = false
            if (projectionFrameBus.isProjectionRunning.value) {
                stopProjectionSession(ProjectionStopReason.BackendSwitch)
            }
        } else if (hasProjectionConsentToken()) {
            hasPendingProjectionPrompt = false
            startProjectionSessionIfNeeded()
            _projectionPermissionState.value = ProjectionPermissionState.Active
            return
        }

        _projectionPermissionState.value = ProjectionPermissionState.WaitingForPermission
        if (!forcePrompt && hasPendingProjectionPrompt) return
        hasPendingProjectionPrompt = true
        _projectionPermissionRequests.tryEmit(Unit)
    }

    /**
     * RESULT_OK with data stores a copy of the intent as the token. Capture starts now only if the
     * widget is active; otherwise the poll loop starts it later. Any other result clears the
     * token, sets DeniedDisabled and stops capture. Returns whether consent was granted.
     */
    fun onProjectionPermissionResult(resultCode: Int, data: Intent?): Boolean {
        hasPendingProjectionPrompt = false
        if (resultCode == Activity.RESULT_OK && data != null) {
            projectionResultCode = resultCode
            projectionResultData = Intent(data)
            _projectionPermissionState.value = ProjectionPermissionState.Active
            if (isMirrorWidgetActive.value) {
                startProjectionSessionIfNeeded()
            }
            return true
        }

        projectionResultCode = null
        projectionResultData = null
        _projectionPermissionState.value = ProjectionPermissionState.DeniedDisabled
        stopProjectionSession(ProjectionStopReason.UserDisabled)
        return false
    }

    /**
     * Clearing the pending flag and the denied state lets the next poll tick issue a new
     * non-forced prompt.
     */
    fun clearProjectionDeniedState() {
        if (_projectionPermissionState.value == ProjectionPermissionState.DeniedDisabled) {
            _projectionPermissionState.value = ProjectionPermissionState.NotRequired
        }
        hasPendingProjectionPrompt = false
    }

    /**
     * The service is told to stop only while capture is running. The token is kept, so the state
     * reads Active after a stop when a token exists. DeniedDisabled is never changed here.
     */
    fun stopProjectionSession(reason: ProjectionStopReason) {
        if (projectionFrameBus.isProjectionRunning.value) {
            MirrorProjectionCaptureService.stopCapture(context = context, reason = reason)
        }
        if (_projectionPermissionState.value != ProjectionPermissionState.DeniedDisabled) {
            _projectionPermissionState.value = if (hasProjectionConsentToken()) {
                ProjectionPermissionState.Active
            } else {
                ProjectionPermissionState.NotRequired
            }
        }
    }

    /**
     * Each early refusal resets the forwarder, so later events start from a clean state. A null
     * mapping returns false without a reset.
     */
    fun handleMirrorTouchEvent(
        event: MotionEvent,
        widgetWidthPx: Float,
        widgetHeightPx: Float,
        touchForwardingEnabled: Boolean
    ): Boolean {
        val sourceRect = latestSourceRect
        if (sourceRect == null) {
            systemWideTouchForwarder.reset()
            return false
        }
        if (!touchForwardingEnabled || !isMirrorWidgetActive.value) {
            systemWideTouchForwarder.reset()
            return false
        }
        if (!HotkeyAccessibilityService.isServiceEnabled().value) {
            systemWideTouchForwarder.reset()
            return false
        }

        val mapped = MainScreenMirrorMath.mapWidgetPointToSource(
            localX = event.x,
            localY = event.y,
            widgetWidth = widgetWidthPx,
            widgetHeight = widgetHeightPx,
            sourceRect = sourceRect
        ) ?: return false

        return systemWideTouchForwarder.handleEvent(
            event = event,
            mappedX = mapped.first,
            mappedY = mapped.second
        )
    }

    /**
     * Stores a copy, so later changes to the caller's Rect do not affect the stored one.
     */
    internal fun setLatestSourceRectForTesting(sourceRect: Rect?) {
        latestSourceRect = sourceRect?.let { Rect(it) }
    }

    /**
     * Uses the same ranking as the running-state collector: running or token gives Active,
     * DeniedDisabled is kept, and anything else becomes WaitingForPermission.
     */
    private fun handleConfigUpdate() {
        _projectionPermissionState.value = when {
            projectionFrameBus.isProjectionRunning.value -> ProjectionPermissionState.Active
            hasProjectionConsentToken() -> ProjectionPermissionState.Active
            _projectionPermissionState.value == ProjectionPermissionState.DeniedDisabled ->
                ProjectionPermissionState.DeniedDisabled

            else -> ProjectionPermissionState.WaitingForPermission
        }
    }

    /**
     * Requires that capture is not already running, the widget is active and both token parts are
     * present. The service gets a fresh copy of the stored intent each time.
     */
    private fun startProjectionSessionIfNeeded() {
        if (projectionFrameBus.isProjectionRunning.value) return
        if (!isMirrorWidgetActive.value) return

        val resultCode = projectionResultCode ?: return
        val resultData = projectionResultData ?: return
        MirrorProjectionCaptureService.startCapture(
            context = context,
            resultCode = resultCode,
            resultData = Intent(resultData)
        )
    }

    private companion object {
        /**
         * Tick length of the poll loop in every branch.
         */
        const val STATE_POLL_MS = 150L
        const val TAG = "MainScreenMirrorManager"
    }
}
