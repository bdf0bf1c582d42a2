/*
 * Renders one row of a lazy list of background audio files as a card whose colours and border show
 * whether that row's file is the one selected for the target. The class holds the list and the
 * settings shared by every row. Invoking it with an index picks that entry, compares its uri with
 * the target's selected uri, and hands the resulting colours, callbacks and focus requester to
 * LibraryItemSurfaceContent for the card's contents.
 */
package com.obnelia.launcher.ui.home.settings.sections

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.Dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.BackgroundAudioFile
import com.obnelia.launcher.audio.SoundManager

private class LibraryItemContent(
    private val items: List<*>,
    private val target: LibraryTarget,
    private val cardCorner: Dp,
    private val onSelectItem: (LibraryTarget, Int) -> Unit,
    private val firstItemFocusRequester: FocusRequester,
    private val soundManager: SoundManager,
    private val innerSpacing: Dp,
    private val libraryItemTextSpacing: Dp,
    private val context: Context,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, and the entry must be a BackgroundAudioFile, or this
        // cast throws at composition time.
        val item = items[index] as BackgroundAudioFile
        // Selection is decided by uri equality alone, so two entries sharing a uri would both
        // render as selected.
        val isSelected = target.selectedUri == item.uri
        val containerColor = if (isSelected) {
            MaterialTheme.colorScheme.primaryContainer
        } else {
            MaterialTheme.colorScheme.surfaceVariant
        }
        val titleColor = if (isSelected) {
            MaterialTheme.colorScheme.onPrimaryContainer
        } else {
            MaterialTheme.colorScheme.onSurface
        }
        // Selected rows use onPrimaryContainer for both title and subtitle; only unselected rows
        // give the subtitle its own onSurfaceVariant tone.
        val subtitleColor = if (isSelected) {
            MaterialTheme.colorScheme.onPrimaryContainer
        } else {
            MaterialTheme.colorScheme.onSurfaceVariant
        }

        // The border width is the same in both states and only its colour changes, so selecting a
        // row does not resize the card.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(cardCorner),
            color = containerColor,
            tonalElevation = dimensionResource(R.dimen.settings_card_elevation),
            border = BorderStroke(
                dimensionResource(R.dimen.settings_focus_border_width),
                if (isSelected) {
                    MaterialTheme.colorScheme.primary
                } else {
                    MaterialTheme.colorScheme.outlineVariant
                },
            ),
        ) {
            LibraryItemSurfaceContent(
                onSelectItem = onSelectItem,
                target = target,
                item = item,
                index = index,
                firstItemFocusRequester = firstItemFocusRequester,
                soundManager = soundManager,
                cardCorner = cardCorner,
                isSelected = isSelected,
                innerSpacing = innerSpacing,
                libraryItemTextSpacing = libraryItemTextSpacing,
                titleColor = titleColor,
                context = context,
                subtitleColor = subtitleColor,
            )
        }
    }
}
