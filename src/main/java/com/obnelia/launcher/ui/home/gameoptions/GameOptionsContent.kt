/*
 * Builds the game options dialog by sizing a wide overlay window from the screen, turning
 * right-stick gamepad motion on the host view into scroll input, and drawing a dimmed fanart
 * backdrop under the overview content. rememberGameOptionsWindowMetrics measures the screen in dp
 * and asks OverlaySizePolicy for the Wide preset's size. Its result holds a dialog width and
 * height of the same kind that the other two composables take as dialogWidth and dialogMaxHeight.
 * GameOptionsOverlayContent installs a generic-motion listener that feeds a one-slot flow into a
 * RightStickScrollRouter, provides that router through composition locals, and then hands every
 * argument unchanged to GameOptionsContent. GameOptionsContent owns the selected content tab and
 * frames the body in either a Surface or a plain Box.
 */
package com.obnelia.launcher.ui.home.gameoptions

import android.content.Context
import android.os.Build
import android.util.DisplayMetrics
import android.view.InputDevice
import android.view.MotionEvent
import android.view.WindowManager
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.obnelia.launcher.R
import com.obnelia.launcher.ui.designsystem.style.LauncherOverlayBackdrop
import com.obnelia.launcher.ui.designsystem.style.ProvideDarkStyleSurface
import com.obnelia.launcher.ui.home.GamepadDropdownHostState
import com.obnelia.launcher.ui.modifiers.LocalRightStickScroll
import com.obnelia.launcher.ui.modifiers.LocalRightStickScrollRouter
import com.obnelia.launcher.ui.modifiers.RightStickScrollRouter
import com.obnelia.launcher.ui.overlay.OverlaySizePolicy
import com.obnelia.launcher.ui.overlay.OverlayWindowPreset
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlin.math.abs

/**
 * Returns the Wide overlay window size for the current screen, plus the screen size itself, all in
 * dp. Each step is remembered on its own inputs, so a recomposition reuses the earlier values
 * unless context, density or resources change.
 */
@Composable
internal fun rememberGameOptionsWindowMetrics(): GameOptionsWindowMetrics {
    val context = LocalContext.current
    val density = LocalDensity.current
    val resources = context.resources

    // The system service is looked up once per context instead of on every recomposition.
    val windowManager = remember(context) {
        context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }
    // On API 30 and later the size comes from the current window bounds; older versions read the
    // display's real metrics, which include system bars. Pixels are turned into dp with the
    // current density, so 1920 px at density 2.0 gives 960.dp. This measurement is keyed only on
    // the window manager and density, so it is redone only when one of those changes.
    val (screenWidth, screenHeight) = remember(windowManager, density) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val metrics = windowManager.currentWindowMetrics
            val bounds = metrics.bounds
            with(density) { bounds.width().toDp() } to with(density) { bounds.height().toDp() }
        } else {
            val metrics = DisplayMetrics()
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay.getRealMetrics(metrics)
            with(density) { metrics.widthPixels.toDp() } to
                with(density) { metrics.heightPixels.toDp() }
        }
    }

    // The spec depends only on resources, so it is rebuilt when resources change and not when the
    // screen size changes.
    val overlaySpec = remember(resources) {
        OverlaySizePolicy.spec(OverlayWindowPreset.Wide, resources)
    }
    // The window size is derived from the measured screen and the spec. The raw screen size is
    // returned next to it so callers can use both.
    return remember(screenWidth, screenHeight, overlaySpec) {
        val windowSize = OverlaySizePolicy.sizeFor(
            screen = DpSize(screenWidth, screenHeight),
            spec = overlaySpec,
        )
        GameOptionsWindowMetrics(
            dialogWidth = windowSize.width,
            dialogMaxHeight = windowSize.height,
            screenWidth = screenWidth,
            screenHeight = screenHeight,
        )
    }
}

/**
 * Autonomous entry point for the game options overlay.
 *
 * Listens to the host view's generic motion events and routes right-stick
 * motion into [LocalRightStickScroll] so any `rightStickScrollable` container
 * nested inside the dialog scrolls without the caller having to wire the
 * RightStickScrollRouter himself.
 *
 * Callers pass the activity-level [state] / callbacks unchanged.
 */
@Composable
fun GameOptionsOverlayContent(
    state: GameOptionsUiState,
    dialogWidth: Dp,
    dialogMaxHeight: Dp,
    requestInitialFocus: Boolean = true,
    overlayHasFocus: Boolean = true,
    overlayFocusRestoreToken: Int = 0,
    isOverlayPickerOpen: Boolean = false,
    dropdownHostState: GamepadDropdownHostState? = null,
    showSurface: Boolean = true,
    surfaceShape: Shape = MaterialTheme.shapes.extraLarge,
    surfaceColor: Color = MaterialTheme.colorScheme.surface,
    surfaceTonalElevation: Dp = dimensionResource(R.dimen.game_options_dialog_elevation),
    metadataCallbacks: GameOptionsMetadataCallbacks,
    mediaCallbacks: GameOptionsMediaCallbacks,
    overlayOverrideCallbacks: GameOptionsOverlayOverrideCallbacks,
    mediaEditCallbacks: GameOptionsMediaEditCallbacks,
    audioCallbacks: GameOptionsAudioCallbacks,
    collectionCallbacks: GameOptionsCollectionCallbacks,
    headerCallbacks: GameOptionsHeaderCallbacks,
    overlayCallbacks: GameOptionsOverlayCallbacks,
    isFullscreenViewerOpen: Boolean,
    isConfirmationOpen: Boolean,
    onDismiss: () -> Unit,
    onSave: () -> Unit,
    modifier: Modifier = Modifier,
    onOpenSettings: () -> Unit = {},
) {
    // Holds at most one pending value and drops the oldest when full, so tryEmit from the listener
    // never suspends or fails. A slow collector sees only the most recent axis reading, not a
    // backlog.
    val rawFlow = remember {
        MutableSharedFlow<Float>(
            extraBufferCapacity = 1,
            onBufferOverflow = BufferOverflow.DROP_OLDEST,
        )
    }
    val view = LocalView.current
    // Keyed on the view and the flow, so a new host view gets a fresh listener. Setting it
    // replaces any generic-motion listener already on that view, and disposal clears it to null.
    DisposableEffect(view, rawFlow) {
        view.setOnGenericMotionListener { _, event ->
            val source = event.source
            // Input sources are bit masks that combine a class with device bits, so the whole
            // constant is compared after masking rather than testing a single bit. An event counts
            // if it comes from either a joystick or a gamepad.
            val isStick = (source and InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK ||
                (source and InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
            // Only move events carry axis values worth forwarding; every other action is ignored
            // here.
            if (isStick && event.action == MotionEvent.ACTION_MOVE) {
                // Right stick vertical axis is RZ on most pads; fall back to RY when RZ is idle.
                val rz = event.getAxisValue(MotionEvent.AXIS_RZ)
                // A value under 0.1 in magnitude on RZ counts as idle. For example, rz = 0.05
                // sends RY instead, while rz = -0.6 is sent as is. A centred stick still emits a
                // reading, usually near zero.
                rawFlow.tryEmit(if (abs(rz) < 0.1f) event.getAxisValue(MotionEvent.AXIS_RY) else rz)
            }
            // Leave the event unconsumed so the rest of the view hierarchy still sees it.
            false
        }
        onDispose { view.setOnGenericMotionListener(null) }
    }
    // A single router is kept for the lifetime of the flow, so nested scrollables always receive
    // the same event stream across recompositions.
    val router = remember(rawFlow) {
        RightStickScrollRouter(rawFlow)
    }

    // Both the router and its base event stream are provided, so descendants can read whichever of
    // the two they need.
    CompositionLocalProvider(
        LocalRightStickScrollRouter provides router,
        LocalRightStickScroll provides router.baseEvents,
    ) {
        // Every argument is passed through unchanged; this wrapper only adds the right-stick
        // scroll locals around the content.
        GameOptionsContent(
            state = state,
            dialogWidth = dialogWidth,
            dialogMaxHeight = dialogMaxHeight,
            requestInitialFocus = requestInitialFocus,
            overlayHasFocus = overlayHasFocus,
            overlayFocusRestoreToken = overlayFocusRestoreToken,
            isOverlayPickerOpen = isOverlayPickerOpen,
            dropdownHostState = dropdownHostState,
            showSurface = showSurface,
            surfaceShape = surfaceShape,
            surfaceColor = surfaceColor,
            surfaceTonalElevation = surfaceTonalElevation,
            metadataCallbacks = metadataCallbacks,
            mediaCallbacks = mediaCallbacks,
            overlayOverrideCallbacks = overlayOverrideCallbacks,
            mediaEditCallbacks = mediaEditCallbacks,
            audioCallbacks = audioCallbacks,
            collectionCallbacks = collectionCallbacks,
            headerCallbacks = headerCallbacks,
            overlayCallbacks = overlayCallbacks,
            isFullscreenViewerOpen = isFullscreenViewerOpen,
            isConfirmationOpen = isConfirmationOpen,
            onDismiss = onDismiss,
            onSave = onSave,
            modifier = modifier,
            onOpenSettings = onOpenSettings,
        )
    }
}

/**
 * Frames the dialog at exactly dialogWidth by dialogMaxHeight, puts a full-size backdrop under
 * OverviewContent, and keeps track of which content tab is shown.
 */
@Composable
fun GameOptionsContent(
    state: GameOptionsUiState,
    dialogWidth: Dp,
    dialogMaxHeight: Dp,
    requestInitialFocus: Boolean = true,
    overlayHasFocus: Boolean = true,
    overlayFocusRestoreToken: Int = 0,
    isOverlayPickerOpen: Boolean = false,
    dropdownHostState: GamepadDropdownHostState? = null,
    showSurface: Boolean = true,
    surfaceShape: Shape = MaterialTheme.shapes.extraLarge,
    surfaceColor: Color = MaterialTheme.colorScheme.surface,
    surfaceTonalElevation: Dp = dimensionResource(R.dimen.game_options_dialog_elevation),
    metadataCallbacks: GameOptionsMetadataCallbacks,
    mediaCallbacks: GameOptionsMediaCallbacks,
    overlayOverrideCallbacks: GameOptionsOverlayOverrideCallbacks,
    mediaEditCallbacks: GameOptionsMediaEditCallbacks,
    audioCallbacks: GameOptionsAudioCallbacks,
    collectionCallbacks: GameOptionsCollectionCallbacks,
    headerCallbacks: GameOptionsHeaderCallbacks,
    overlayCallbacks: GameOptionsOverlayCallbacks,
    isFullscreenViewerOpen: Boolean,
    isConfirmationOpen: Boolean,
    onDismiss: () -> Unit,
    onSave: () -> Unit,
    modifier: Modifier = Modifier,
    onOpenSettings: () -> Unit = {},
) {
    // Only the first fanart entry is used; with an empty list no image is loaded and the backdrop
    // is drawn without content.
    val fanartUri = state.fanart.firstOrNull()?.uri
    val showFanart = fanartUri != null
    // The tab starts at Info and is held with remember, not rememberSaveable, so it goes back to
    // Info whenever this composable leaves and re-enters composition.
    var contentTab by remember { mutableStateOf(ContentTab.Info) }

    // The body is held in a lambda so the same tree can be placed inside either the Surface branch
    // or the Box branch below.
    val contentBody: @Composable () -> Unit = {
            val showBackdrop = true
            Box(modifier = Modifier.fillMaxSize()) {
                if (showBackdrop) {
                    // Fanart background (dimmed)
                    val fanartSlot: (@Composable BoxScope.() -> Unit)? = if (showFanart) {
                        {
                            // The image is cropped to fill the backdrop and drawn at 15% opacity,
                            // so the foreground content stays readable over it.
                            AsyncImage(
                                model = fanartUri,
                                contentDescription = null,
                                modifier = Modifier.matchParentSize(),
                                contentScale = ContentScale.Crop,
                                alpha = 0.15f,
                            )
                        }
                    } else null
                    // The backdrop uses square corners because clipping to the dialog's outer
                    // shape happens in the Surface. The content slot is null when there is no
                    // fanart.
                    LauncherOverlayBackdrop(
                        shape = RoundedCornerShape(0.dp),
                        modifier = Modifier.fillMaxSize(),
                        visible = true,
                        content = fanartSlot,
                    )
                }

                    // The media lists are passed separately from state, and the tab is passed as a
                    // value plus a setter. OverviewContent can switch tabs only through
                    // onNavigateToTab.
                    OverviewContent(
                        state = state,
                        dialogWidth = dialogWidth,
                        dialogMaxHeight = dialogMaxHeight,
                        requestInitialFocus = requestInitialFocus,
                        overlayHasFocus = overlayHasFocus,
                        overlayFocusRestoreToken = overlayFocusRestoreToken,
                        isOverlayPickerOpen = isOverlayPickerOpen,
                        dropdownHostState = dropdownHostState,
                        screenshots = state.screenshots,
                        fanart = state.fanart,
                        logos = state.logos,
                        videos = state.videos,
                        metadataCallbacks = metadataCallbacks,
                        mediaCallbacks = mediaCallbacks,
                        overlayOverrideCallbacks = overlayOverrideCallbacks,
                        mediaEditCallbacks = mediaEditCallbacks,
                        audioCallbacks = audioCallbacks,
                        collectionCallbacks = collectionCallbacks,
                        headerCallbacks = headerCallbacks,
                        overlayCallbacks = overlayCallbacks,
                        isFullscreenViewerOpen = isFullscreenViewerOpen,
                        isConfirmationOpen = isConfirmationOpen,
                        contentTab = contentTab,
                        onNavigateToTab = { contentTab = it },
                        onDismiss = onDismiss,
                        onSave = onSave,
                        onOpenSettings = onOpenSettings,
                    )
            }
    }

    // The dark style is applied inside the frame, so both framing branches render the same styled
    // body.
    val styledContent: @Composable () -> Unit = {
        ProvideDarkStyleSurface {
            contentBody()
        }
    }

    // Height is fixed to dialogMaxHeight rather than bounded by it, so the dialog always fills
    // that height.
    val dialogModifier = modifier
        .width(dialogWidth)
        .height(dialogMaxHeight)

    // With showSurface the frame gets the given shape, color and tonal elevation. Otherwise no
    // background or clipping is added.
    if (showSurface) {
        Surface(
            modifier = dialogModifier,
            shape = surfaceShape,
            color = surfaceColor,
            tonalElevation = surfaceTonalElevation,
        ) {
            styledContent()
        }
    } else {
        // Here the body sits in a bare Box of the same size, leaving any background to the
        // caller's modifier.
        Box(modifier = dialogModifier) {
            styledContent()
        }
    }
}
