/*
 * Maps theme component categories to their shared icon and label resource, and converts
 * ThemeComponentType values into the DetailComponentKind used for those lookups. Each mapping is a
 * when expression with no else branch. A value added to either type therefore stops compiling here
 * until it is mapped.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.FilterFrames
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.TextFormat
import androidx.compose.material.icons.outlined.VideogameAsset
import androidx.compose.material.icons.outlined.Wallpaper
import androidx.compose.ui.graphics.vector.ImageVector

import com.obnelia.launcher.R
import com.obnelia.launcher.domain.theme.ThemeComponentType

/** Shared category icon for a component kind. */
internal fun DetailComponentKind.categoryIcon(): ImageVector = when (this) {
    DetailComponentKind.BACKGROUNDS -> Icons.Outlined.Wallpaper
    DetailComponentKind.LOGOS -> Icons.Outlined.TextFormat
    DetailComponentKind.ICONS -> Icons.Outlined.VideogameAsset
    DetailComponentKind.OVERLAYS -> Icons.Outlined.FilterFrames
    DetailComponentKind.SETTINGS -> Icons.Outlined.Settings
}

/** Shared category label for a component kind. */
internal fun DetailComponentKind.categoryLabelRes(): Int = when (this) {
    DetailComponentKind.BACKGROUNDS -> R.string.theme_component_backgrounds
    DetailComponentKind.LOGOS -> R.string.theme_component_logos
    DetailComponentKind.ICONS -> R.string.theme_component_icons
    DetailComponentKind.OVERLAYS -> R.string.theme_component_overlays
    // SETTINGS takes its label from the apply sheet's settings row string, while the other four
    // kinds use theme_component_ strings.
    DetailComponentKind.SETTINGS -> R.string.theme_apply_settings_row
}

/** Map a [ThemeComponentType] to the matching [DetailComponentKind]. */
internal fun ThemeComponentType.toDetailKind(): DetailComponentKind = when (this) {
    // No ThemeComponentType maps to SETTINGS, so toDetailKind never returns it. Only the four
    // media categories convert.
    ThemeComponentType.BACKGROUNDS -> DetailComponentKind.BACKGROUNDS
    ThemeComponentType.LOGOS -> DetailComponentKind.LOGOS
    ThemeComponentType.ICONS -> DetailComponentKind.ICONS
    ThemeComponentType.OVERLAYS -> DetailComponentKind.OVERLAYS
}
