/*
 * Stacks the game options overlay layers in one Box scope, each drawn after, and so above, the
 * ones before it: a focus sentinel, the gamepad dropdown, a fullscreen preview, a confirmation
 * dialog, settings modal content, the media scrape picker and the overlay config flow. Closing the
 * preview or the dialog writes null into its shared MutableState and bumps the focus-restore
 * token.
 */
package com.obnelia.launcher.ui.home.gameoptions

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.ui.home.GamepadDropdownHostState
import com.obnelia.launcher.ui.home.GamepadDropdownInTreeOverlay
import com.obnelia.launcher.ui.home.OverlayConfigFlow
import com.obnelia.launcher.ui.home.gameoptions.mediascrape.GameMediaScrapeCallbacks
import com.obnelia.launcher.ui.home.gameoptions.mediascrape.GameMediaScrapePicker
import com.obnelia.launcher.ui.home.gameoptions.mediascrape.GameMediaScrapePickerState
import com.obnelia.launcher.ui.home.settings.SettingsModalHostState

/**
 * Holds what invoke reads; only the MutableState fields are written here, by the close callbacks,
 * while the plain values stay fixed per instance.
 */
internal class GameFlipOverlayFocusContent(
    private val overlayVisible: Boolean,
    private val sentinelFocusRequester: FocusRequester,
    private val dropdownHostState: GamepadDropdownHostState,
    private val settingsModalHost: SettingsModalHostState,
    private val gameMediaScrapeOpen: Boolean,
    private val gameMediaScrapeState: GameMediaScrapePickerState,
    private val gameMediaScrapeCallbacks: GameMediaScrapeCallbacks,
    private val gameOptionsState: GameOptionsUiState?,
    private val fullscreenPreview: MutableState<FullscreenPreviewRequest?>,
    private val overlayFocusRestoreToken: MutableState<Int>,
    private val activeConfirmation: MutableState<GameOptionsConfirmationRequest?>,
    private val overlayOverrideCallbacks: GameOptionsOverlayOverrideCallbacks
) {
  @Composable
  operator fun invoke(boxScope: androidx.compose.foundation.layout.BoxScope) {
    // Zero-size focus sentinel; it can take focus only while the overlay is visible.
    Box(
        modifier =
            Modifier.size(0.dp)
                .focusProperties(remember<FocusProperties.() -> Unit>(overlayVisible) {
                  { canFocus = overlayVisible }
                })
                .focusRequester(sentinelFocusRequester)
                .focusable())
    if (dropdownHostState.isVisible) {
      GamepadDropdownInTreeOverlay(dropdownHostState)
    }
    // The dismiss lambda is remembered without keys, which works because it reads and writes the
    // states at call time instead of capturing the request.
    fullscreenPreview.value?.let { request ->
      val dismissFullscreen = remember {
        {
          fullscreenPreview.value = null
          // Every close gives the token a new value (3 becomes 4), so readers see a change even
          // after repeated identical closes.
          overlayFocusRestoreToken.value += 1
        }
      }
      FullscreenImageViewer(
          request.uri, dismissFullscreen, request.isVideo)
    }
    // Both callbacks are keyed on the request, so a new request rebuilds them; each runs the
    // request's own handler before removing the dialog.
    activeConfirmation.value?.let { request ->
      GameOptionsConfirmDialog(
          request.title,
          request.message,
          request.confirmText,
          remember(request) {
            {
              request.onConfirm()
              activeConfirmation.value = null
              overlayFocusRestoreToken.value += 1
            }
          },
          remember(request) {
            {
              request.onCancel()
              activeConfirmation.value = null
              overlayFocusRestoreToken.value += 1
            }
          },
          request.confirmColor)
    }
    settingsModalHost.content?.invoke()
    // Whether the picker shows is decided by the constructor flag, not by the picker state.
    if (gameMediaScrapeOpen) {
      GameMediaScrapePicker(
          state = gameMediaScrapeState,
          callbacks = gameMediaScrapeCallbacks)
    }
    // Shown only when options state exists and carries a picker request; dismissal is delegated to
    // onDismissPicker.
    gameOptionsState?.overlayPickerRequest?.let { pickerRequest ->
      OverlayConfigFlow(
          pickerRequest,
          overlayOverrideCallbacks.onDismissPicker)
    }
  }
}
