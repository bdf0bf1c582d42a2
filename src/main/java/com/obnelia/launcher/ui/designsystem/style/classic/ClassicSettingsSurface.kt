/*
 * Draws a classic-style settings surface: ClassicSettingsSurfaceImpl resolves a container color,
 * content color and tonal elevation, then wraps the caller's content in a Material 3 Surface and a
 * top-start Box. Non-null color or contentColor arguments win. When either is null, the matching
 * private helper derives it from the role and selected state, plus enabled state for content,
 * using MaterialTheme.colorScheme. Both helpers treat the same five roles as selectable.
 */
package com.obnelia.launcher.ui.designsystem.style.classic

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.ui.designsystem.style.SettingsSurfaceRole

@Composable
fun ClassicSettingsSurfaceImpl(
    role: SettingsSurfaceRole,
    selected: Boolean,
    enabled: Boolean,
    modifier: Modifier,
    shape: Shape,
    color: Color?,
    contentColor: Color?,
    content: @Composable BoxScope.() -> Unit,
) {
    // A non-null color skips the role lookup, so selected no longer changes the color, though the
    // elevation below still depends on it.
    val containerColor = color ?: classicContainerColor(role, selected)
    val resolvedContentColor = contentColor ?: classicContentColor(role, selected, enabled)
    // Section always gets the resource elevation, while other roles get it only when selected. For
    // example, a selected Panel is raised but an unselected NavItem stays at 0.dp.
    val elevation = if (selected || role == SettingsSurfaceRole.Section) {
        dimensionResource(R.dimen.settings_card_elevation)
    } else {
        0.dp
    }
    Surface(
        modifier = modifier,
        shape = shape,
        color = containerColor,
        contentColor = resolvedContentColor,
        tonalElevation = elevation,
    ) {
        // The Box has no size modifier, so it wraps the content inside the Surface rather than
        // filling it, and gives the content a BoxScope.
        Box(
            modifier = Modifier,
            contentAlignment = Alignment.TopStart,
            content = content,
        )
    }
}

@Composable
private fun classicContainerColor(role: SettingsSurfaceRole, selected: Boolean): Color {
    val colorScheme = MaterialTheme.colorScheme
    // Panel, ContentPane and both scrollbar roles are excluded, so when selected they fall through
    // to their usual role color.
    if (selected &&
        role in setOf(
            SettingsSurfaceRole.NavItem,
            SettingsSurfaceRole.Section,
            SettingsSurfaceRole.Field,
            SettingsSurfaceRole.Banner,
            SettingsSurfaceRole.TabBar,
        )
    ) {
        return colorScheme.primaryContainer
    }
    // This when has no else branch, so every role must be mapped here for it to compile.
    return when (role) {
        SettingsSurfaceRole.NavItem -> colorScheme.surfaceContainerHighest.copy(alpha = 0.55f)
        SettingsSurfaceRole.Section -> colorScheme.surface
        SettingsSurfaceRole.Field -> colorScheme.surfaceVariant
        SettingsSurfaceRole.Banner -> colorScheme.secondaryContainer
        SettingsSurfaceRole.TabBar -> colorScheme.surfaceVariant.copy(alpha = 0.92f)
        SettingsSurfaceRole.Panel -> colorScheme.surfaceVariant.copy(alpha = 0.24f)
        SettingsSurfaceRole.ContentPane -> colorScheme.surfaceContainerHigh.copy(alpha = 0.62f)
        SettingsSurfaceRole.ScrollbarTrack -> colorScheme.surface.copy(alpha = 0.1f)
        SettingsSurfaceRole.ScrollbarThumb -> colorScheme.surfaceVariant.copy(alpha = 0.15f)
    }
}

@Composable
private fun classicContentColor(role: SettingsSurfaceRole, selected: Boolean, enabled: Boolean): Color {
    val colorScheme = MaterialTheme.colorScheme
    // Enabled is checked first, so a disabled selected NavItem gets 40% onSurfaceVariant rather
    // than onPrimaryContainer. The container color ignores enabled.
    if (!enabled) return colorScheme.onSurfaceVariant.copy(alpha = 0.40f)
    if (selected &&
        role in setOf(
            SettingsSurfaceRole.NavItem,
            SettingsSurfaceRole.Section,
            SettingsSurfaceRole.Field,
            SettingsSurfaceRole.Banner,
            SettingsSurfaceRole.TabBar,
        )
    ) {
        return colorScheme.onPrimaryContainer
    }
    return when (role) {
        SettingsSurfaceRole.NavItem,
        SettingsSurfaceRole.Field,
        SettingsSurfaceRole.ScrollbarThumb,
        -> colorScheme.onSurfaceVariant
        SettingsSurfaceRole.Section,
        SettingsSurfaceRole.TabBar,
        SettingsSurfaceRole.Panel,
        SettingsSurfaceRole.ContentPane,
        SettingsSurfaceRole.ScrollbarTrack,
        -> colorScheme.onSurface
        SettingsSurfaceRole.Banner -> colorScheme.onSecondaryContainer
    }
}
