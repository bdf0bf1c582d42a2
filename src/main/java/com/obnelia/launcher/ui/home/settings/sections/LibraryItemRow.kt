package com.obnelia.launcher.ui.home.settings.sections

import android.content.Context
import android.text.format.Formatter
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.BackgroundAudioFile
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.modifiers.settingsInteractiveClick

/** One saved track in the music library dialog; the row matching the target's uri is highlighted. */
@Composable
internal fun LibraryItemRow(
    item: BackgroundAudioFile,
    target: LibraryTarget,
    cardCorner: Dp,
    onSelectItem: (LibraryTarget, BackgroundAudioFile) -> Unit,
    soundManager: SoundManager,
    textSpacing: Dp,
    context: Context,
    firstItemFocusRequester: FocusRequester?,
) {
    val isSelected = target.selectedUri == item.uri
    val colors = MaterialTheme.colorScheme
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(cardCorner),
        color = if (isSelected) colors.primaryContainer else colors.surfaceVariant,
        tonalElevation = dimensionResource(R.dimen.settings_card_elevation),
        border = BorderStroke(
            dimensionResource(R.dimen.settings_focus_border_width),
            if (isSelected) colors.primary else colors.outlineVariant,
        ),
    ) {
        LibraryItemSurfaceContent(
            onSelectItem = { selectedTarget, _ -> onSelectItem(selectedTarget, item) },
            target = target,
            item = item,
            index = 0,
            firstItemFocusRequester = firstItemFocusRequester,
            soundManager = soundManager,
            cardCorner = cardCorner,
            isSelected = isSelected,
            innerSpacing = dimensionResource(R.dimen.spacing_small),
            libraryItemTextSpacing = textSpacing,
            titleColor = if (isSelected) colors.onPrimaryContainer else colors.onSurface,
            context = context,
            subtitleColor = if (isSelected) colors.onPrimaryContainer else colors.onSurfaceVariant,
        )
    }
}

/** The clickable body of a library row: the file name and, when known, its size. */
@Composable
internal fun LibraryItemSurfaceContent(
    onSelectItem: (LibraryTarget, Int) -> Unit,
    target: LibraryTarget,
    item: BackgroundAudioFile,
    index: Int,
    firstItemFocusRequester: FocusRequester?,
    soundManager: SoundManager,
    cardCorner: Dp,
    isSelected: Boolean,
    innerSpacing: Dp,
    libraryItemTextSpacing: Dp,
    titleColor: Color,
    context: Context,
    subtitleColor: Color,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .then(firstItemFocusRequester?.let { Modifier.focusRequester(it) } ?: Modifier)
            .settingsInteractiveClick(soundManager, shape = RoundedCornerShape(cardCorner)) {
                onSelectItem(target, index)
            }
            .padding(innerSpacing),
        verticalArrangement = Arrangement.spacedBy(libraryItemTextSpacing),
    ) {
        Text(
            text = item.name,
            color = titleColor,
            style = if (isSelected) MaterialTheme.typography.titleSmall else MaterialTheme.typography.bodyLarge,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        item.sizeBytes?.let { size ->
            Text(
                text = Formatter.formatShortFileSize(context, size),
                color = subtitleColor,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
