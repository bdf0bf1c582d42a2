/*
 * Renders the body of a background-music library dialog from values fixed at construction: a
 * title, then a single status message or a scrollable list of tracks, then a row of action
 * buttons. The caller passes the loading and error flags, the track list, focus requesters and
 * callbacks, then calls invoke with a dismiss action. Choosing or clearing a track is reported
 * back through callbacks that receive the LibraryTarget, so this class keeps no mutable state.
 * Only the first row gets firstItemFocusRequester, and the close button gets closeFocusRequester.
 */
package com.obnelia.launcher.ui.home.settings.sections

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.BackgroundAudioFile
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.input.ControllerPrompt
import com.obnelia.launcher.ui.home.settings.SettingsOutlinedActionButton

/**
 * All constructor values are read-only, so showing new loading, error or item state means building
 * a new instance. A null onClearSelection leaves the clear button out entirely rather than showing
 * it disabled.
 */
internal class AudioBackgroundMusicLibraryDialogLambda(
    private val libraryTitle: String,
    private val loading: Boolean,
    private val libraryLoadingText: String,
    private val error: Boolean,
    private val libraryErrorText: String,
    private val items: List<BackgroundAudioFile>,
    private val libraryEmpty: String,
    private val dialogMaxHeight: Dp,
    private val innerSpacing: Dp,
    private val target: LibraryTarget,
    private val cardCorner: Dp,
    private val onSelectItem: (LibraryTarget, BackgroundAudioFile) -> Unit,
    private val soundManager: SoundManager,
    private val libraryItemTextSpacing: Dp,
    private val context: Context,
    private val firstItemFocusRequester: FocusRequester,
    private val onClearSelection: ((LibraryTarget) -> Unit)?,
    private val closeFocusRequester: FocusRequester,
    private val closePrompt: ControllerPrompt
) {

    @Composable
    fun invoke(requestDismiss: () -> Unit) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(dimensionResource(R.dimen.app_drawer_dialog_padding)),
            verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.app_drawer_dialog_spacing))
        ) {
            Text(
                text = libraryTitle,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.SemiBold,
                color = MaterialTheme.colorScheme.onSurface
            )

            // Branch order sets priority: loading beats error, and error beats empty. With loading
            // and error both true, only the loading text shows; with error true and three items,
            // the error text shows and no list is drawn.
            when {
                loading -> {
                    Text(
                        text = libraryLoadingText,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }

                error -> {
                    Text(
                        text = libraryErrorText,
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.error
                    )
                }

                items.isEmpty() -> {
                    Text(
                        text = libraryEmpty,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }

                else -> {
                    // heightIn caps the list at dialogMaxHeight, so a long library scrolls inside
                    // the dialog instead of pushing the button row down. contentPadding adds
                    // innerSpacing above the first row and below the last.
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(max = dialogMaxHeight),
                        verticalArrangement = Arrangement.spacedBy(innerSpacing),
                        contentPadding = PaddingValues(vertical = innerSpacing)
                    ) {
                        // Items are walked by position so that index 0 can be told apart: with
                        // three items, only items[0] receives firstItemFocusRequester and the
                        // other two receive null.
                        items(items.size) { index ->
                            val item = items[index]
                            LibraryItemRow(
                                item = item,
                                target = target,
                                cardCorner = cardCorner,
                                onSelectItem = onSelectItem,
                                soundManager = soundManager,
                                textSpacing = libraryItemTextSpacing,
                                context = context,
                                firstItemFocusRequester = if (index == 0) firstItemFocusRequester else null
                            )
                        }
                    }
                }
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.app_drawer_dialog_spacing)),
                verticalAlignment = Alignment.Top
            ) {
                // The clear button is enabled only while target.selectedUri is non-null, so it is
                // greyed out when nothing is selected. Its callback receives the target, not a
                // track.
                onClearSelection?.let { clearSelection ->
                    SettingsOutlinedActionButton(
                        text = stringResource(R.string.settings_audio_music_clear),
                        color = MaterialTheme.colorScheme.error,
                        enabled = target.selectedUri != null,
                        soundManager = soundManager,
                        onClick = { clearSelection.invoke(target) }
                    )
                }
                // The weighted spacer takes the leftover width, which keeps the close button at
                // the row's far end whether or not the clear button is present.
                Spacer(modifier = Modifier.weight(1f))
                // The close button takes closeFocusRequester and closePrompt, so focus can be
                // moved to it and its controller prompt is shown.
                SettingsOutlinedActionButton(
                    text = stringResource(R.string.settings_audio_music_library_close),
                    soundManager = soundManager,
                    requester = closeFocusRequester,
                    prompt = closePrompt,
                    onClick = requestDismiss
                )
            }
        }
    }
}
