/*
 * Draws a section title above a horizontal, lazily built row of caller-supplied tiles, and keeps
 * left/right focus inside that row. MediaScrapeSection stacks the label and a LazyRow in a Column.
 * The row's exit focus rule asks mediaScrapeRowExitIsBlocked whether to cancel a move, so up and
 * down still leave the row normally.
 */
package com.obnelia.launcher.ui.home.mediascrape

import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Returns true only for Left and Right, so every other direction, including Up and Down, falls
 * through to the default exit.
 */
fun mediaScrapeRowExitIsBlocked(direction: FocusDirection): Boolean =
    direction == FocusDirection.Left || direction == FocusDirection.Right

@Composable
fun <T> MediaScrapeSection(
    title: String,
    items: List<T>,
    key: (Int, T) -> Any,
    spacing: Dp,
    itemSpacing: Dp,
    modifier: Modifier = Modifier,
    tile: @Composable (Int, T) -> Unit,
) {
    // spacing separates the title from the row, while itemSpacing separates the tiles within the
    // row.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(spacing),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = title,
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.primary,
        )
        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .focusProperties {
                    // Keep left/right focus moves from leaving the row at its ends.
                    exit = { requestedFocusDirection ->
                        if (mediaScrapeRowExitIsBlocked(requestedFocusDirection)) {
                            // Cancel keeps focus where it is, so pressing Right on the last tile
                            // leaves that tile focused.
                            FocusRequester.Cancel
                        } else {
                            // Default lets normal focus search pick the next target outside the
                            // row.
                            FocusRequester.Default
                        }
                    }
                }
                .focusGroup(),
            contentPadding = PaddingValues(horizontal = 0.dp),
            horizontalArrangement = Arrangement.spacedBy(itemSpacing),
        ) {
            // key must give each item a distinct value, since Compose lazy lists reject duplicate
            // keys.
            itemsIndexed(items = items, key = key) { index, item -> tile(index, item) }
        }
    }
}
