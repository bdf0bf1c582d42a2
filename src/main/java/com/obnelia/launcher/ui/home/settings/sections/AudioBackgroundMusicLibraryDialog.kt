/*
 * Builds the modal dialog that picks a background music file for one library target. It reads
 * dimensions, strings, the sound manager and two remembered focus requesters first, then hosts
 * AudioBackgroundMusicLibraryDialogLambda inside SettingsModal and GamepadOverlayShell. The
 * loading, error and items inputs choose which requester gets the initial focus.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource

import com.obnelia.launcher.R
import com.obnelia.launcher.audio.BackgroundAudioFile
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.ui.components.cancelControllerPrompt
import com.obnelia.launcher.ui.home.settings.SettingsModal
import com.obnelia.launcher.ui.overlay.GamepadOverlayShell
import com.obnelia.launcher.ui.overlay.OverlayAnimation
import com.obnelia.launcher.utils.getFloatCompat

/**
 * Selecting an item passes both the target and the chosen file to onSelectItem. onClearSelection
 * defaults to null and is passed on unchanged.
 */
@Composable
internal fun AudioBackgroundMusicLibraryDialog(
    target: LibraryTarget,
    items: List<BackgroundAudioFile>,
    loading: Boolean,
    error: Boolean,
    onDismiss: () -> Unit,
    onSelectItem: (LibraryTarget, BackgroundAudioFile) -> Unit,
    onClearSelection: ((LibraryTarget) -> Unit)? = null
) {
    val context = LocalContext.current
    val soundManager = LocalSoundManager.current
    val cardCorner = dimensionResource(R.dimen.settings_card_corner_radius)
    val innerSpacing = dimensionResource(R.dimen.spacing_small)
    val maxHeight = dimensionResource(R.dimen.settings_audio_library_max_height)
    val minWidth = dimensionResource(R.dimen.settings_audio_library_min_width)
    // The width ratio is a float stored as a dimen resource, so it is read through getFloatCompat
    // rather than dimensionResource.
    val widthRatio = context.resources.getFloatCompat(R.dimen.settings_audio_library_width_ratio)
    val itemTextSpacing = dimensionResource(R.dimen.settings_audio_library_item_text_spacing)
    val title = stringResource(R.string.settings_audio_music_library_title)
    val emptyMessage = stringResource(R.string.settings_audio_music_library_empty)
    val loadingMessage = stringResource(R.string.settings_audio_music_library_loading)
    val errorMessage = stringResource(R.string.settings_audio_music_library_error)
    // remember keeps each FocusRequester the same across recompositions, so the shell's default
    // focus and the content's focus targets stay the same objects.
    val firstItemFocusRequester = remember { FocusRequester() }
    val closeFocusRequester = remember { FocusRequester() }
    val closePrompt = cancelControllerPrompt()
    // Focus the first item only when there is a list to show; otherwise the close button.
    val initialFocus = if (!loading && !error && items.isNotEmpty()) {
        // For example, with three items left over but loading true, focus goes to the close button
        // instead.
        firstItemFocusRequester
    } else {
        closeFocusRequester
    }

    SettingsModal {
        // widthIn(min) comes after fillMaxWidth, so a narrow screen still gets minWidth. For
        // example, a ratio of 0.5 on a 600dp screen gives 300dp, which is raised to minWidth if
        // minWidth is larger.
        GamepadOverlayShell(
            onDismiss = onDismiss,
            defaultFocusRequester = initialFocus,
            animation = OverlayAnimation.CenterScale(),
            modifier = Modifier.fillMaxWidth(widthRatio).widthIn(min = minWidth),
            cornerRadius = dimensionResource(R.dimen.app_drawer_dialog_corner_radius),
            tonalElevation = dimensionResource(R.dimen.app_drawer_dialog_tonal_elevation)
        ) {
            // The call builds the content function and invokes it at once with the shell lambda's
            // argument. It receives the same requesters that were used to choose initialFocus.
            AudioBackgroundMusicLibraryDialogLambda(
                libraryTitle = title,
                loading = loading,
                libraryLoadingText = loadingMessage,
                error = error,
                libraryErrorText = errorMessage,
                items = items,
                libraryEmpty = emptyMessage,
                dialogMaxHeight = maxHeight,
                innerSpacing = innerSpacing,
                target = target,
                cardCorner = cardCorner,
                onSelectItem = onSelectItem,
                soundManager = soundManager,
                libraryItemTextSpacing = itemTextSpacing,
                context = context,
                firstItemFocusRequester = firstItemFocusRequester,
                onClearSelection = onClearSelection,
                closeFocusRequester = closeFocusRequester,
                closePrompt = closePrompt
            ).invoke(it)
        }
    }
}
