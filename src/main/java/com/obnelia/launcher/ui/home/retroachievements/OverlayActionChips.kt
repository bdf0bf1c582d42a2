/*
 * Builds the action chips for the RetroAchievements overlay on one private pill composable,
 * OverlayActionChip. Each public chip supplies its own icons, label and set of D-pad key codes,
 * while the shared chip supplies the focus styling, click handling, border and an inner rounded
 * fill. Key-down events for the listed codes are consumed before focus navigation sees them, so
 * each chip fixes which directions focus may leave it in. RelinkChip can also send left presses to
 * a given focus requester, and ModeCycleButton picks its icon and label from the current view
 * mode.
 */
package com.obnelia.launcher.ui.home.retroachievements

import android.view.KeyEvent
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.data.preferences.GameAchievementsViewMode
import com.obnelia.launcher.ui.modifiers.SettingsControlFocusStyle
import com.obnelia.launcher.ui.modifiers.settingsTileInteractiveFocus
import com.obnelia.launcher.utils.getFloatCompat

/**
 * Shared pill chrome for RetroAchievements overlay action buttons.
 *
 * Key codes in [interceptKeys] are consumed on key down, so focus cannot leave the chip in
 * those directions.
 */
@Composable
private fun OverlayActionChip(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    focusRequester: FocusRequester? = null,
    interceptKeys: Set<Int> = emptySet(),
    content: @Composable RowScope.() -> Unit,
) {
    val soundManager = LocalSoundManager.current
    val res = LocalContext.current.resources
    // The ratio is multiplied by the row's measured height at draw time, so the inner corner
    // scales with the chip: a ratio of 0.5 on a 40px-tall row gives a 20px radius, which makes the
    // ends fully round.
    val innerCornerRatio = res.getFloatCompat(R.dimen.ra_overlay_chip_inner_corner_ratio)
    // The fill alpha comes from a dimen resource read as a float and is passed to
    // raActionChipInnerFillColor to get the inner colour.
    val innerFill = raActionChipInnerFillColor(res.getFloatCompat(R.dimen.ra_overlay_chip_inner_fill_alpha))
    val shape = RoundedCornerShape(dimensionResource(R.dimen.ra_overlay_controls_chip_corner_radius))
    // The Surface is transparent, so the only fill that shows is the one the Row draws behind its
    // content, framed by the Surface border.
    Surface(
        modifier =
            modifier
                .then(
                    if (focusRequester != null) {
                        val requester = focusRequester
                        // Overrides the default left search: pressing left from this chip moves
                        // focus to the given requester.
                        Modifier.focusProperties { left = requester }
                    } else {
                        Modifier
                    },
                )
                .settingsTileInteractiveFocus(soundManager, focusStyle = SettingsControlFocusStyle.Detached)
                .onPreviewKeyEvent { event ->
                    if (interceptKeys.isEmpty() || event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                    // Returning true for a listed key consumes the key-down, so focus cannot move
                    // in that direction from the chip.
                    interceptKeys.contains(event.nativeKeyEvent.keyCode)
                }
                .clickable(onClick = onClick),
        shape = shape,
        color = Color.Transparent,
        border = BorderStroke(dimensionResource(R.dimen.ra_achievement_card_border_width), raActionChipBorderColor()),
    ) {
        Row(
            modifier =
                Modifier
                    .drawBehind {
                        // drawBehind is applied before padding, so the fill covers the whole row,
                        // padding included, and not just the content area.
                        drawRoundRect(
                            color = innerFill,
                            cornerRadius = CornerRadius(size.height * innerCornerRatio, size.height * innerCornerRatio),
                        )
                    }
                    .padding(
                        horizontal = dimensionResource(R.dimen.ra_overlay_controls_chip_padding_horizontal),
                        vertical = dimensionResource(R.dimen.ra_overlay_controls_chip_padding_vertical),
                    ),
            horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.ra_overlay_controls_chip_content_spacing)),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Content is laid out in a row with the resource spacing between items and centred
            // vertically, so callers pass only icons and text.
            content()
        }
    }
}

/**
 * Trophy + info chip of the overlay action row.
 */
@Composable
fun AchievementsInfoButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The label is set only on the trophy icon. The info glyph below has a null description, so
    // accessibility services announce one label for the chip.
    val a11yLabel = stringResource(R.string.ra_overlay_info_button)
    val iconSize = dimensionResource(R.dimen.ra_overlay_controls_chip_icon_size)
    OverlayActionChip(
        onClick = onClick,
        modifier = modifier,
        interceptKeys = setOf(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_LEFT),
    ) {
        Icon(
            imageVector = Icons.Filled.EmojiEvents,
            contentDescription = a11yLabel,
            modifier = Modifier.size(iconSize),
            tint = MaterialTheme.colorScheme.primary,
        )
        // Info glyph signals this chip opens the achievements popup.
        Icon(
            imageVector = Icons.Outlined.Info,
            contentDescription = null,
            modifier = Modifier.size(iconSize),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * Re-link chip on overlay surfaces. When [focusRequester] is set, DPAD-LEFT from this chip
 * moves focus to it.
 */
@Composable
fun RelinkChip(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    focusRequester: FocusRequester? = null,
) {
    // The same string is both the icon's content description and the visible chip text.
    val a11yLabel = stringResource(R.string.ra_overlay_relink)
    val iconGold = raAccentGoldOnSurface()
    OverlayActionChip(
        onClick = onClick,
        modifier = modifier,
        focusRequester = focusRequester,
        interceptKeys = setOf(KeyEvent.KEYCODE_DPAD_UP),
    ) {
        Icon(
            imageVector = Icons.Filled.Edit,
            contentDescription = a11yLabel,
            modifier = Modifier.size(dimensionResource(R.dimen.ra_overlay_controls_chip_icon_size)),
            tint = iconGold,
        )
        Text(
            text = a11yLabel,
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}

/**
 * The chip reflects the current mode. ICONS shows the grid icon and the icons label, and any other
 * mode shows the list icon and the list label. A click calls onCycleViewMode, and the caller is
 * expected to change viewMode so the chip updates.
 */
@Composable
fun ModeCycleButton(
    viewMode: GameAchievementsViewMode,
    onCycleViewMode: () -> Unit,
    modifier: Modifier = Modifier,
    showGamepadHint: Boolean = true,
) {
    val context = LocalContext.current
    val res = context.resources
    // This alpha is applied to RaUnlockedBorderColor to make the faint background of the gamepad
    // hint badge.
    val labelGlyphBgAlpha = res.getFloatCompat(R.dimen.ra_overlay_chip_glyph_bg_alpha)
    val toggleIcon = if (viewMode == GameAchievementsViewMode.ICONS) Icons.Filled.GridView else Icons.AutoMirrored.Filled.List
    val modeLabel =
        if (viewMode == GameAchievementsViewMode.ICONS) {
            stringResource(R.string.ra_overlay_view_mode_icons)
        } else {
            stringResource(R.string.ra_overlay_view_mode_list)
        }
    val iconGold = raAccentGoldOnSurface()
    OverlayActionChip(
        onClick = onCycleViewMode,
        modifier = modifier,
        interceptKeys = setOf(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT),
    ) {
        Icon(
            imageVector = toggleIcon,
            contentDescription = modeLabel,
            modifier = Modifier.size(dimensionResource(R.dimen.ra_overlay_controls_chip_icon_size)),
            tint = iconGold,
        )
        Text(
            text = modeLabel,
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.labelMedium,
        )
        // When shown, the hint is a small badge after the label that displays the R1 gamepad
        // string.
        if (showGamepadHint) {
            Text(
                text = stringResource(R.string.gamepad_button_r1),
                modifier =
                    Modifier
                        .drawBehind {
                            // A corner radius of half the height gives the badge round ends: a
                            // 24px-tall badge gets a 12px radius. Drawing the badge before the
                            // padding means the background also covers the glyph padding.
                            drawRoundRect(
                                color = RaUnlockedBorderColor.copy(alpha = labelGlyphBgAlpha),
                                cornerRadius = CornerRadius(size.height * 0.5f, size.height * 0.5f),
                            )
                        }
                        .padding(
                            horizontal = dimensionResource(R.dimen.ra_overlay_chip_glyph_pad_horizontal),
                            vertical = dimensionResource(R.dimen.ra_overlay_chip_glyph_pad_vertical),
                        ),
                color = iconGold,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}
