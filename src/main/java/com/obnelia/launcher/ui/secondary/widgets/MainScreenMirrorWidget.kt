/*
 * Shows the main display on a secondary-screen page as a live or frozen picture, or as a blank
 * trackpad, and passes touches on it to a MainScreenMirrorManager. The widget reads the manager's
 * state flows and works out whether it is active, then reports that back to the manager. It then
 * goes through a chain of early-return gates: swapped screens, denied projection, accessibility
 * service off, trackpad-only mode, capture paused and waiting for permission. Only after all of
 * these does it draw the captured frame. Touch events go to the manager together with the measured
 * surface size, and an optional settings overlay covers the surface and stops touches from being
 * forwarded while it is shown.
 */
package com.obnelia.launcher.ui.secondary.widgets

import android.view.MotionEvent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.managers.DualScreenManager
import com.obnelia.launcher.managers.MainScreenMirrorManager
import com.obnelia.launcher.managers.ProjectionPermissionState
import com.obnelia.launcher.ui.home.settings.sections.MirrorPresetGrid
import com.obnelia.launcher.ui.home.settings.sections.MirrorZoomSlider
import com.obnelia.launcher.ui.home.settings.sections.openHotkeyAccessibilitySettings

/**
 * Each state the widget reads comes from the manager, and every action goes back to the manager,
 * so the widget itself only keeps its measured size and the trackpad touch point. The effects are
 * registered before any early return, so they run whichever screen is shown.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun MainScreenMirrorWidget(
    isActivePage: Boolean,
    config: DualScreenManager.SwapConfig,
    mirrorConfig: MainScreenMirrorConfig,
    manager: MainScreenMirrorManager,
    modifier: Modifier = Modifier
) {
    val frame by manager.mirrorFrame.collectAsState()
    val isFrozen by manager.isFrozen.collectAsState()
    val frozenFrame by manager.frozenFrame.collectAsState()
    val captureEnabled by manager.captureEnabled.collectAsState()
    val permissionState by manager.projectionPermissionState.collectAsState()
    val accessibilityEnabled by manager.isAccessibilityServiceEnabled.collectAsState()
    val showSettings by manager.showSettingsOverlay.collectAsState()

    // Starts at zero, so both touch filters ignore events until onSizeChanged has reported a real
    // size.
    var surfaceSize by remember { mutableStateOf(IntSize.Zero) }

    val isWaitingForPermission = permissionState == ProjectionPermissionState.WaitingForPermission
    val hasDeniedState = permissionState == ProjectionPermissionState.DeniedDisabled
    // Trackpad-only mode comes from the config passed in, not from a manager flow, so it changes
    // when the caller passes a new config.
    val effectiveTrackpadOnly = mirrorConfig.trackpadOnlyMode

    // Trackpad-only mode needs neither screen capture nor a granted projection.
    val active =
        if (effectiveTrackpadOnly) {
            // Trackpad mode ignores captureEnabled and the denied-projection state, so it can be
            // active while capture is paused. It still needs the accessibility service, the
            // unswapped layout and a visible page.
            accessibilityEnabled &&
                config == DualScreenManager.SwapConfig.HomeOnPrimary &&
                isActivePage
        } else {
            // All five conditions must hold: for example, captureEnabled true, accessibility on,
            // HomeOnPrimary and active page, but DeniedDisabled set, gives false.
            captureEnabled && accessibilityEnabled &&
                config == DualScreenManager.SwapConfig.HomeOnPrimary &&
                isActivePage &&
                !hasDeniedState
        }

    // Keyed on active, so the manager is told again only when the computed value flips, not on
    // every recomposition.
    LaunchedEffect(active) { manager.setMirrorWidgetActive(active) }

    // Closes the settings overlay when the page leaves view, or when neither capture nor trackpad
    // mode is on, so that it does not reappear stale later.
    LaunchedEffect(isActivePage, captureEnabled, effectiveTrackpadOnly) {
        if (!isActivePage || !(captureEnabled || effectiveTrackpadOnly)) {
            manager.dismissSettingsOverlay()
        }
    }

    // The Unit key runs this once per entry into composition, and onDispose tells the manager when
    // the widget leaves, whichever branch it was showing.
    DisposableEffect(Unit) {
        onDispose { manager.onMirrorWidgetDisposed() }
    }

    // The gates run in a fixed order: a swapped layout wins over every other state, including
    // denied projection and missing accessibility.
    if (config != DualScreenManager.SwapConfig.HomeOnPrimary) {
        MirrorStatusMessage(stringResource(R.string.mirror_widget_unavailable_swapped), modifier)
        return
    }

    if (hasDeniedState) {
        Box(
            modifier = modifier.fillMaxSize().background(Color.Black),
            contentAlignment = Alignment.Center
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                MirrorStatusMessage(stringResource(R.string.mirror_widget_system_wide_disabled_denied))
                // First clears the denied flag and then asks for a new projection session, passing
                // true. If the denied flag were not cleared first, hasDeniedState would keep this
                // screen showing.
                Button(onClick = {
                    manager.clearProjectionDeniedState()
                    manager.requestProjectionSessionIfNeeded(true)
                }) {
                    Text(stringResource(R.string.mirror_widget_enable_system_wide_mirror))
                }
            }
        }
        return
    }

    if (!accessibilityEnabled) {
        // The context is read here because the click lambda cannot call LocalContext.current
        // itself.
        val context = LocalContext.current
        Box(
            modifier = modifier.fillMaxSize().background(Color.Black),
            contentAlignment = Alignment.Center
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                MirrorStatusMessage(stringResource(R.string.mirror_widget_accessibility_required))
                Button(onClick = { openHotkeyAccessibilitySettings(context) }) {
                    Text(stringResource(R.string.mirror_widget_enable_accessibility))
                }
            }
        }
        return
    }

    // This check comes before the captureEnabled and permission checks, so trackpad mode works
    // while capture is paused or permission is still pending.
    if (effectiveTrackpadOnly) {
        // This is remembered inside the branch, so the touch point is reset whenever the widget
        // leaves trackpad mode and comes back.
        var trackpadTouchPoint by remember { mutableStateOf<Offset?>(null) }
        Box(
            modifier = modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.9f))
                .pointerInteropFilter { motionEvent ->
                    if (showSettings) return@pointerInteropFilter false
                    // Returning false leaves the event unconsumed. While the overlay is shown, its
                    // controls get the touches instead of the trackpad.
                    if (!isActivePage) return@pointerInteropFilter false
                    val w = surfaceSize.width.toFloat()
                    val h = surfaceSize.height.toFloat()
                    // Guards against events that arrive before the first measurement, when the
                    // width or height is still zero.
                    if (w <= 0f || h <= 0f) return@pointerInteropFilter false
                    // DOWN and MOVE place the indicator at the raw touch position in local pixels,
                    // and UP and CANCEL remove it. Other actions, such as a second pointer, leave
                    // it unchanged.
                    when (motionEvent.actionMasked) {
                        MotionEvent.ACTION_DOWN,
                        MotionEvent.ACTION_MOVE -> {
                            trackpadTouchPoint = Offset(motionEvent.x, motionEvent.y)
                        }
                        MotionEvent.ACTION_UP,
                        MotionEvent.ACTION_CANCEL -> {
                            trackpadTouchPoint = null
                        }
                    }
                    // The indicator is updated before this call, so it is drawn even when the
                    // manager's handler returns false and the event goes unconsumed.
                    manager.handleTrackpadTouchEvent(motionEvent, w, h)
                }
                .onSizeChanged { surfaceSize = it }
                .drawWithContent {
                    // The content is drawn first, then two circles around the touch point on top:
                    // a 24 px inner circle at 0.5 alpha and a 40 px outer circle at 0.3 alpha.
                    drawContent()
                    trackpadTouchPoint?.let { point ->
                        drawCircle(
                            color = Color.White.copy(alpha = TOUCH_INDICATOR_INNER_ALPHA),
                            radius = TOUCH_INDICATOR_INNER_RADIUS,
                            center = point
                        )
                        drawCircle(
                            color = Color.White.copy(alpha = TOUCH_INDICATOR_OUTER_ALPHA),
                            radius = TOUCH_INDICATOR_OUTER_RADIUS,
                            center = point
                        )
                    }
                },
            contentAlignment = Alignment.TopStart
        ) {
            Text(
                text = stringResource(R.string.mirror_widget_trackpad_mode_label),
                modifier = Modifier.align(Alignment.BottomStart).padding(12.dp),
                color = Color.White.copy(alpha = 0.4f),
                style = MaterialTheme.typography.labelSmall
            )

            // Uses the same overlay callbacks as the mirror branch. Turning off trackpad mode here
            // leads the next recomposition into the capture gates.
            if (showSettings) {
                MirrorSettingsOverlay(
                    config = mirrorConfig,
                    onPresetSelected = { manager.updateAnchorPreset(it) },
                    onZoomChanged = { manager.updateZoomLevel(it) },
                    onTrackpadOnlyChanged = { manager.setTrackpadOnlyMode(it) },
                    onSensitivityChanged = { manager.updateTrackpadSensitivity(it) },
                    onReset = { manager.resetMirrorConfig() },
                    onDismiss = { manager.dismissSettingsOverlay() },
                    modifier = Modifier.fillMaxSize().align(Alignment.Center)
                )
            }
        }
        return
    }

    // Offers two ways out: resume capture, or switch to trackpad mode, which the next
    // recomposition routes to the trackpad branch above.
    if (!captureEnabled) {
        Box(
            modifier = modifier.fillMaxSize().background(Color.Black),
            contentAlignment = Alignment.Center
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                MirrorStatusMessage(stringResource(R.string.mirror_widget_paused))
                Button(onClick = { manager.setCaptureEnabled(true) }) {
                    Text(stringResource(R.string.mirror_widget_start_mirror))
                }
                OutlinedButton(onClick = { manager.setTrackpadOnlyMode(true) }) {
                    Text(stringResource(R.string.mirror_widget_use_trackpad_only))
                }
            }
        }
        return
    }

    // Shown only after capture is enabled and until the projection grant is resolved. No touch
    // filter is attached, so touches here reach nothing.
    if (isWaitingForPermission) {
        Box(
            modifier = modifier.fillMaxSize().background(Color.Black),
            contentAlignment = Alignment.Center
        ) {
            MirrorStatusMessage(stringResource(R.string.mirror_widget_waiting_projection_permission))
        }
        return
    }

    // This is the live mirror surface. Unlike the trackpad branch, its size callback also reports
    // the viewport to the manager.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black)
            .pointerInteropFilter { motionEvent ->
                if (isFrozen) return@pointerInteropFilter false
                // Touches are left unconsumed while the frame is frozen, the overlay is open, the
                // page is hidden, the accessibility service is off, or the size is unknown.
                if (showSettings) return@pointerInteropFilter false
                if (!isActivePage) return@pointerInteropFilter false
                if (!accessibilityEnabled) return@pointerInteropFilter false
                val w = surfaceSize.width.toFloat()
                val h = surfaceSize.height.toFloat()
                if (w <= 0f || h <= 0f) return@pointerInteropFilter false
                // The manager gets the touch forwarding flag and decides what to do with it. The
                // consumed result is whatever it returns.
                manager.handleMirrorTouchEvent(motionEvent, w, h, mirrorConfig.touchForwardingEnabled)
            }
            .onSizeChanged {
                surfaceSize = it
                manager.updateWidgetViewportSize(it.width, it.height)
            },
        contentAlignment = Alignment.TopStart
    ) {
        // While frozen, the frozen snapshot is shown even if newer frames arrive. A null snapshot
        // falls back to the loading spinner, just like a missing live frame.
        val effectiveFrame = if (isFrozen) frozenFrame else frame

        if (effectiveFrame == null) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(32.dp),
                    color = MaterialTheme.colorScheme.primary
                )
            }
            MirrorStatusMessage(
                stringResource(R.string.mirror_widget_loading),
                Modifier.align(Alignment.BottomCenter).padding(16.dp)
            )
        } else {
            // FillBounds stretches the bitmap to exactly the widget size without keeping its
            // aspect ratio. Each recomposition with a frame wraps its bitmap again through
            // asImageBitmap.
            Image(
                bitmap = effectiveFrame.bitmap.asImageBitmap(),
                contentDescription = stringResource(R.string.mirror_widget_content_description),
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.FillBounds
            )
        }

        // Declared after the image, so it draws on top inside the same Box.
        if (showSettings) {
            MirrorSettingsOverlay(
                config = mirrorConfig,
                onPresetSelected = { manager.updateAnchorPreset(it) },
                onZoomChanged = { manager.updateZoomLevel(it) },
                onTrackpadOnlyChanged = { manager.setTrackpadOnlyMode(it) },
                onSensitivityChanged = { manager.updateTrackpadSensitivity(it) },
                onReset = { manager.resetMirrorConfig() },
                onDismiss = { manager.dismissSettingsOverlay() },
                modifier = Modifier.fillMaxSize().align(Alignment.Center)
            )
        }
    }
}

/**
 * Draws a line of centered body text in the theme's onSurfaceVariant color. The default modifier
 * lets callers place it full size or at a chosen spot.
 */
@Composable
private fun MirrorStatusMessage(message: String, modifier: Modifier = Modifier) {
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        Text(
            text = message,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}

/**
 * Alpha values and radii for the trackpad touch indicator. The radii are in canvas pixels, not dp,
 * so the circles look smaller on denser screens.
 */
private const val TOUCH_INDICATOR_INNER_ALPHA = 0.5f
private const val TOUCH_INDICATOR_INNER_RADIUS = 24f
private const val TOUCH_INDICATOR_OUTER_ALPHA = 0.3f
private const val TOUCH_INDICATOR_OUTER_RADIUS = 40f

/**
 * Draws a translucent scrim with a scrollable list of controls. It holds no state of its own apart
 * from the scroll position, and passes each change straight to a callback, so the values shown
 * always come from the config passed in.
 */
@Composable
private fun MirrorSettingsOverlay(
    config: MainScreenMirrorConfig,
    onPresetSelected: (MirrorAnchorPreset) -> Unit,
    onZoomChanged: (Float) -> Unit,
    onTrackpadOnlyChanged: (Boolean) -> Unit,
    onSensitivityChanged: (Float) -> Unit,
    onReset: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Scrolling keeps the controls reachable when the widget is too short to show the whole
    // column.
    val scrollState = rememberScrollState()

    Box(
        modifier = modifier
            .background(Color.Black.copy(alpha = 0.7f))
            .padding(horizontal = 24.dp, vertical = 4.dp),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(R.string.mirror_widget_trackpad_only_toggle),
                    color = Color.White.copy(alpha = 0.8f),
                    style = MaterialTheme.typography.labelMedium
                )
                // The switch shows config.trackpadOnlyMode, so it only changes after the callback
                // updates the config and the overlay is recomposed.
                Switch(
                    checked = config.trackpadOnlyMode,
                    onCheckedChange = onTrackpadOnlyChanged
                )
            }

            // The preset grid and zoom slider are left out while trackpad mode is on. The overlay
            // then shrinks to the toggle and the button row.
            if (!config.trackpadOnlyMode) {
                Text(
                    text = stringResource(R.string.mirror_widget_preset_title),
                    color = Color.White.copy(alpha = 0.8f),
                    style = MaterialTheme.typography.labelMedium
                )
                MirrorPresetGrid(
                    config.anchorPreset,
                    onPresetSelected,
                    true
                )
                MirrorZoomSlider(
                    config.zoomLevel,
                    onZoomChanged,
                    true
                )
            }

            // The reset and close buttons sit at the end of the row, with reset first. Reset calls
            // onReset only, so closing the overlay is left to onDismiss.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
                verticalAlignment = Alignment.Top
            ) {
                OutlinedButton(
                    onClick = onReset,
                    shape = RoundedCornerShape(50)
                ) {
                    Text(
                        text = stringResource(R.string.mirror_reset_label),
                        color = Color.White
                    )
                }
                TextButton(onClick = onDismiss) {
                    Text(
                        text = stringResource(R.string.settings_mirror_close),
                        color = Color.White
                    )
                }
            }
        }
    }
}
