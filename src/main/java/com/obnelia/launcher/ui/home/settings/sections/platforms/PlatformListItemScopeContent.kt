/*
 * Picks one of three row layouts for a platform in the settings list and passes the row's data,
 * sizes, callbacks, reorder state and focus settings on to it. The choice depends on orientation
 * and on the width the parent allows. Portrait rows use the portrait layout, landscape rows at or
 * below the compact width limit use the compact layout, and wider landscape rows use the full
 * landscape layout.
 */
package com.obnelia.launcher.ui.home.settings.sections.platforms

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.models.PlatformWithDetails

/**
 * Only the two landscape layouts receive the refresh parameters, so portrait rows ignore them.
 * hiddenCount is handed on as the layouts' position argument.
 */
@Composable
internal fun BoxScope.PlatformListItemScopeContent(
    isPortrait: Boolean,
    platform: PlatformWithDetails,
    romCount: Int,
    hiddenCount: Int,
    rowVerticalPadding: Dp,
    actionButtonSize: Dp,
    actionIconSize: Dp,
    onEdit: () -> Unit,
    showVisibilityToggle: Boolean,
    isItemVisible: Boolean,
    onVisibilityToggle: () -> Unit,
    reorder: PlatformRowReorder?,
    soundManager: SoundManager,
    focusConfig: PlatformActionFocusConfig,
    showRefresh: Boolean,
    onRefresh: () -> Unit,
    isRefreshing: Boolean,
) {
    // BoxWithConstraints exposes maxWidth, the width limit measured for this row. The layout can
    // therefore be chosen from the space actually available rather than from orientation alone.
    BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
        // Narrow landscape rows switch to the compact layout
        val isCompactLandscape = !isPortrait && maxWidth <= CompactLandscapeItemMaxWidth

        if (isPortrait) {
            PortraitLayout(
                details = platform, count = romCount, position = hiddenCount,
                verticalPadding = rowVerticalPadding, buttonSize = actionButtonSize,
                iconSize = actionIconSize, onEdit = onEdit,
                showVisibility = showVisibilityToggle,
                isItemVisible = isItemVisible, onToggleVisibility = onVisibilityToggle,
                reorder = reorder, soundManager = soundManager, focusConfig = focusConfig
            )
        } else if (isCompactLandscape) {
            // Reached only in landscape when maxWidth is at most CompactLandscapeItemMaxWidth. A
            // width exactly equal to the limit counts as compact.
            CompactLandscapeLayout(
                details = platform, count = romCount, position = hiddenCount,
                verticalPadding = rowVerticalPadding, buttonSize = actionButtonSize,
                iconSize = actionIconSize, onEdit = onEdit,
                showRefresh = showRefresh, onRefresh = onRefresh, isRefreshing = isRefreshing,
                showVisibility = showVisibilityToggle,
                isItemVisible = isItemVisible, onToggleVisibility = onVisibilityToggle,
                reorder = reorder, soundManager = soundManager, focusConfig = focusConfig
            )
        } else {
            // Landscape rows wider than the limit land here and receive the same arguments as the
            // compact layout.
            LandscapeLayout(
                details = platform, count = romCount, position = hiddenCount,
                verticalPadding = rowVerticalPadding, buttonSize = actionButtonSize,
                iconSize = actionIconSize, onEdit = onEdit,
                showRefresh = showRefresh, onRefresh = onRefresh, isRefreshing = isRefreshing,
                showVisibility = showVisibilityToggle,
                isItemVisible = isItemVisible, onToggleVisibility = onVisibilityToggle,
                reorder = reorder, soundManager = soundManager, focusConfig = focusConfig
            )
        }
    }
}
