/*
 * Draws two parts of the search overlay's filter row: a pill-shaped badge that shows a genre
 * count, and a favorites toggle chip with a star icon and a label. Both take their colors from
 * LocalContentColor, so they follow whatever content color the caller provides. The chip keeps no
 * checked state of its own; it reports taps through onClick, and the caller must pass the new
 * checked value back in.
 */
package com.obnelia.launcher.ui.home.search

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.ui.designsystem.style.LauncherTextStyle
import com.obnelia.launcher.ui.designsystem.style.LauncherToggleChip
import com.obnelia.launcher.ui.modifiers.SettingsControlFocusStyle
import com.obnelia.launcher.ui.modifiers.settingsInteractiveClick

/**
 * RoundedCornerShape(50) is a percentage, so the corners are half the height and the badge always
 * reads as a pill. Its background is the content color at 12% alpha.
 */
@Composable
private fun SearchGenreCountBadge(
    count: Int,
    dimmed: Boolean,
) {
    Box(
        modifier =
            Modifier
                .clip(RoundedCornerShape(50))
                .background(LocalContentColor.current.copy(alpha = 0.12f))
                .padding(
                    horizontal = dimensionResource(R.dimen.search_genre_badge_padding_horizontal),
                    vertical = dimensionResource(R.dimen.search_genre_badge_padding_vertical),
                ),
        contentAlignment = Alignment.TopStart,
    ) {
        // When dimmed is set, the text alpha drops from 0.85 to 0.4, while the badge background
        // stays at 0.12.
        Text(
            text = count.toString(),
            style = MaterialTheme.typography.labelSmall,
            color = LocalContentColor.current.copy(alpha = if (dimmed) 0.4f else 0.85f),
            maxLines = 1,
        )
    }
}

@Composable
private fun SearchFavoritesChip(
    checked: Boolean,
    onClick: () -> Unit,
) {
    val soundManager = LocalSoundManager.current
    // The click modifier and the chip share one shape, so the focus and press outline lines up
    // with the chip's edge.
    val chipShape =
        RoundedCornerShape(
            dimensionResource(R.dimen.search_filter_chip_corner_radius),
        )
    LauncherToggleChip(
        checked,
        true,
        modifier =
            Modifier
                .height(
                    dimensionResource(R.dimen.search_filter_chip_height),
                ).settingsInteractiveClick(
                    soundManager = soundManager,
                    shape = chipShape,
                    focusStyle =
                        if (checked) {
                            // When checked, the chip uses the Detached focus style; when
                            // unchecked, it uses Attached.
                            SettingsControlFocusStyle.Detached
                        } else {
                            SettingsControlFocusStyle.Attached
                        },
                    onClick = { onClick() },
                ),
        shape = chipShape,
    ) {
        // The icon has no content description because the text beside it already labels the chip.
        // Its tint reads the content color in effect inside the chip.
        Icon(
            imageVector = Icons.Default.Star,
            contentDescription = null,
            modifier =
                Modifier.size(
                    dimensionResource(R.dimen.search_filter_chip_icon_size),
                ),
            tint = LocalContentColor.current,
        )
        Spacer(
            Modifier.width(
                dimensionResource(R.dimen.search_filter_chip_icon_spacer_width),
            ),
        )
        Text(
            text = stringResource(R.string.favorites),
            maxLines = 1,
            style = LauncherTextStyle.GenreLabel,
        )
    }
}
