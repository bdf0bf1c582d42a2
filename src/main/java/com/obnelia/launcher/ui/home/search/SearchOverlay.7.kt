/*
 * Draws one row of the search overlay's results: cover art, a one-line title, a subtitle with the
 * system label and a detail value, a favorite heart and an options button. Focus, press and the
 * caller's selection flag together set a translucent highlight behind the row. Gamepad confirm and
 * touch both go to onClick. The gamepad select key and the kebab button both play the select sound
 * and call onOpenOptions. The caller owns the selection state and hears about focus through
 * onFocused.
 */
package com.obnelia.launcher.ui.home.search

import android.text.format.DateUtils
import android.view.KeyEvent
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.audio.SoundEvent
import com.obnelia.launcher.domain.usecase.GameSearchRanker
import com.obnelia.launcher.domain.usecase.SearchSort
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.OverlayPainterCache
import com.obnelia.launcher.ui.modifiers.gamepadConfirmClick
import com.obnelia.launcher.ui.modifiers.soundFocus

@Composable
private fun SearchResultRow(
    tile: GameTile,
    systemLabel: String?,
    sort: SearchSort,
    cache: OverlayPainterCache,
    isSelected: Boolean,
    onFocused: () -> Unit,
    onClick: () -> Unit,
    onOpenOptions: () -> Unit,
    onToggleFavorite: () -> Unit,
    modifier: Modifier = Modifier
) {
    val soundManager = LocalSoundManager.current
    val interactionSource = remember { MutableInteractionSource() }
    // Set only from onFocusChanged below and read only to pick the highlight alpha.
    var isFocused by remember { mutableStateOf(false) }
    val isPressed by interactionSource.collectIsPressedAsState()
    val shape = RoundedCornerShape(dimensionResource(id = R.dimen.search_result_row_corner_radius))
    // A press wins over everything at 0.26. Focus alone gives 0.16, but only when the row is not
    // selected, so a focused and selected row gets 0 from this expression.
    val highlightAlpha = if (isPressed) 0.26f else if (isFocused && !isSelected) 0.16f else 0f

    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(MaterialTheme.colorScheme.onSurface.copy(alpha = highlightAlpha))
            .onFocusChanged {
                // Updated on every focus change, including loss, so the highlight clears when
                // focus leaves.
                isFocused = it.isFocused
                // Fires only when focus is gained, never when it is lost.
                if (it.isFocused) onFocused()
            }
            .soundFocus(soundManager)
            .gamepadConfirmClick { onClick() }
            .onPreviewKeyEvent { event ->
                // The gamepad select button opens the game options for this row.
                if (event.type == KeyEventType.KeyDown &&
                    event.nativeKeyEvent.repeatCount == 0 &&
                    event.nativeKeyEvent.keyCode == KeyEvent.KEYCODE_BUTTON_SELECT
                ) {
                    // The repeatCount of 0 means holding the select button opens the options once
                    // rather than on every auto-repeat.
                    soundManager.play(SoundEvent.Select)
                    onOpenOptions()
                    // Returning true consumes the key event, so later key handlers and the click
                    // never see the select press.
                    true
                } else {
                    // Every other key, and key-up events, pass through untouched to the confirm
                    // and click handling.
                    false
                }
            }
            .clickable(
                interactionSource = interactionSource,
                indication = LocalIndication.current,
                onClick = onClick
            )
            .padding(
                horizontal = dimensionResource(id = R.dimen.search_result_row_padding_horizontal),
                vertical = dimensionResource(id = R.dimen.search_result_row_padding_vertical)
            ),
        horizontalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.search_result_row_content_spacing)),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The shared painter cache comes from the caller, so all rows draw their covers through
        // the same instance.
        SearchResultCover(tile, cache)
        // The weight gives the title all width left over after the fixed-size parts, so a long
        // title is ellipsized instead of pushing the subtitle and actions off the row.
        Box(modifier = Modifier.weight(1f)) {
            Text(
                text = tile.title,
                color = MaterialTheme.colorScheme.onSurface,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodyLarge
            )
        }

        // Keyed on the last-played time, release date and sort. The relative text is measured
        // against the clock only when a key changes, so a label such as "5 minutes ago" does not
        // advance while the row stays composed.
        val detailText = remember(tile.lastPlayedAt, tile.releaseDate, sort) {
            if (sort == SearchSort.RecentlyPlayed && tile.lastPlayedAt != null) {
                // The minute resolution means spans are reported in whole minutes at the finest.
                DateUtils.getRelativeTimeSpanString(
                    tile.lastPlayedAt,
                    System.currentTimeMillis(),
                    DateUtils.MINUTE_IN_MILLIS
                ).toString()
            } else {
                // Also used under RecentlyPlayed when the game has no last-played time. It is null
                // when releaseYear yields null.
                GameSearchRanker.releaseYear(tile.releaseDate)?.toString()
            }
        }
        // For example, a label "SNES" and a year 1994 become "SNES", the separator resource, then
        // "1994". When both are null the result is empty.
        val subtitle = listOfNotNull(systemLabel, detailText)
            .joinToString(separator = stringResource(id = R.string.search_result_subtitle_separator))
        // An empty subtitle hides the whole group, accent dot included.
        if (subtitle.isNotEmpty()) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.search_filter_chip_icon_spacing)),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A small circle tinted with the tile's accent color, shown ahead of the subtitle.
                Box(
                    modifier = Modifier
                        .size(dimensionResource(id = R.dimen.search_result_accent_dot_size))
                        .clip(CircleShape)
                        .background(tile.accent)
                )
                Text(
                    text = subtitle,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                    maxLines = 1,
                    style = MaterialTheme.typography.labelMedium
                )
            }
        }

        Row(
            horizontalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.search_result_row_action_spacing)),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Shows the tile's favorite state and calls onToggleFavorite when used.
            SearchFavoriteHeart(tile.isFavorite, onToggleFavorite)
            Box(
                modifier = Modifier
                    .size(dimensionResource(id = R.dimen.search_result_kebab_touch_target))
                    .clip(CircleShape)
                    .focusProperties { canFocus = false }
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = LocalIndication.current
                    ) {
                        // Matches the select-key path, so touch and gamepad open options with the
                        // same sound and callback.
                        soundManager.play(SoundEvent.Select)
                        onOpenOptions()
                    },
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Filled.MoreVert,
                    contentDescription = stringResource(id = R.string.search_row_game_options),
                    modifier = Modifier.size(dimensionResource(id = R.dimen.search_result_kebab_icon_size)),
                    tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
                )
            }
        }
    }
}
