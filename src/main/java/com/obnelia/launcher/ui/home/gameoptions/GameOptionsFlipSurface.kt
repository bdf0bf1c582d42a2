/*
 * Draws the back face of the Game Options card flip. Every state value, callback group and host
 * handle is held as a constructor field, and the corner radius is the only value given at call
 * time. Invoking the instance nests GameOptionsOverlayContent inside a rounded, opaque overlay
 * surface under ProvideDarkStyleSurface. Along the way it turns the flip, preview, confirmation
 * and settings-modal state into the plain flags the content takes.
 */
package com.obnelia.launcher.ui.home.gameoptions

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Dp
import com.obnelia.launcher.ui.designsystem.style.LauncherOverlaySurface
import com.obnelia.launcher.ui.designsystem.style.ProvideDarkStyleSurface
import com.obnelia.launcher.ui.home.GamepadDropdownHostState
import com.obnelia.launcher.ui.home.settings.SettingsModalHostState
import com.obnelia.launcher.ui.overlay.CardFlipState
import com.obnelia.launcher.ui.overlay.OverlayDefaults

/**
 * Back face of the Game Options flip: forwards the Game Options state and callbacks into
 * [GameOptionsOverlayContent] on a rounded dark overlay surface. Draws nothing without a state.
 */
internal class GameOptionsFlipSurface(
    private val gameOptionsState: GameOptionsUiState?,
    private val windowMetrics: GameOptionsWindowMetrics,
    private val flip: CardFlipState,
    private val overlayPickerOpen: Boolean,
    private val dropdownHostState: GamepadDropdownHostState,
    private val metadataCallbacks: GameOptionsMetadataCallbacks,
    private val mediaCallbacks: GameOptionsMediaCallbacks,
    private val overlayOverrideCallbacks: GameOptionsOverlayOverrideCallbacks,
    private val mediaEditCallbacks: GameOptionsMediaEditCallbacks,
    private val audioCallbacks: GameOptionsAudioCallbacks,
    private val collectionCallbacks: GameOptionsCollectionCallbacks,
    private val headerCallbacks: GameOptionsHeaderCallbacks,
    private val childOverlayCallbacks: GameOptionsOverlayCallbacks,
    private val settingsModalHost: SettingsModalHostState,
    private val requestDismiss: () -> Unit,
    private val onSave: () -> Unit,
    private val onOpenSettings: () -> Unit,
    private val overlayHasFocus: MutableState<Boolean>,
    private val overlayFocusRestoreToken: MutableState<Int>,
    private val fullscreenPreview: MutableState<FullscreenPreviewRequest?>,
    private val activeConfirmation: MutableState<GameOptionsConfirmationRequest?>,
) {
    /**
     * As an operator invoke, an instance is called like a composable function, for example
     * surface(cornerRadius).
     */
    @Composable
    operator fun invoke(cornerRadius: Dp) {
        // A null state returns before anything is emitted, so not even the empty rounded surface
        // is drawn.
        val state = gameOptionsState ?: return
        // The surface and all the content below it are composed inside this dark-style provider.
        ProvideDarkStyleSurface {
            // The shape uses the caller's radius, and containerAlpha 1f draws the container fully
            // opaque, with the elevation taken from OverlayDefaults.
            LauncherOverlaySurface(
                shape = RoundedCornerShape(cornerRadius),
                tonalElevation = OverlayDefaults.TONAL_ELEVATION,
                containerAlpha = 1f,
            ) {
                // The MutableState values are read here, during composition, so Compose recomposes
                // this call when they change. Initial focus is requested only while the flip is
                // not closing. The fullscreen viewer counts as open whenever fullscreenPreview
                // holds a request. Confirmation counts as open if either a confirmation request
                // exists or the settings modal host is visible, so a shown settings modal alone
                // still yields true.
                GameOptionsOverlayContent(
                    state = state,
                    dialogWidth = windowMetrics.dialogWidth,
                    dialogMaxHeight = windowMetrics.dialogMaxHeight,
                    requestInitialFocus = !flip.isClosing,
                    overlayHasFocus = overlayHasFocus.value,
                    overlayFocusRestoreToken = overlayFocusRestoreToken.value,
                    isOverlayPickerOpen = overlayPickerOpen,
                    dropdownHostState = dropdownHostState,
                    false,
                    metadataCallbacks = metadataCallbacks,
                    mediaCallbacks = mediaCallbacks,
                    overlayOverrideCallbacks = overlayOverrideCallbacks,
                    mediaEditCallbacks = mediaEditCallbacks,
                    audioCallbacks = audioCallbacks,
                    collectionCallbacks = collectionCallbacks,
                    headerCallbacks = headerCallbacks,
                    overlayCallbacks = childOverlayCallbacks,
                    isFullscreenViewerOpen = fullscreenPreview.value != null,
                    isConfirmationOpen = activeConfirmation.value != null || settingsModalHost.isVisible,
                    onDismiss = requestDismiss,
                    onSave = onSave,
                    onOpenSettings = onOpenSettings,
                )
            }
        }
    }
}
