/*
 * Renders the body of the shortcuts drawer section. It first shows a status hint based on
 * permission and on whether the lists are empty, then a grid sized by itemCount. Each grid cell
 * builds a ShortcutsGridContent from the same click callbacks and focus requesters and invokes it
 * with the cell index, so the focus wiring to the header, the next section and the first item
 * happens there.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import com.obnelia.launcher.R
import com.obnelia.launcher.data.models.LauncherShortcutItem

// Body of the shortcuts drawer section: an optional hint followed by the shortcut grid.
internal class ShortcutsDrawerSectionContent(
    private val hasShortcutHostPermission: Boolean,
    private val shortcutApps: List<LauncherShortcutItem>,
    private val pinnedShortcutApps: List<LauncherShortcutItem>,
    private val itemCount: Int,
    private val columns: Int,
    private val gridSpacing: Dp,
    private val onShortcutClick: (LauncherShortcutItem) -> Unit,
    private val onShortcutLongClick: (LauncherShortcutItem, FocusRequester) -> Unit,
    private val headerNavigationFocusRequester: FocusRequester,
    private val hasNextSection: Boolean,
    private val nextHeaderFocusRequester: FocusRequester,
    private val onFirstItemAttached: (Boolean) -> Unit,
    private val firstItemFocusRequester: FocusRequester,
) {
    // Rendered inside the column scope of the focusable drawer section.
    @Composable
    operator fun invoke(
        scope: ColumnScope,
    ) {
        // Permission takes precedence: without it only the permission hint shows, even when both
        // lists are empty. The grid below is decided separately, so a hint and a grid can appear
        // together.
        if (!hasShortcutHostPermission) {
            ShortcutsHintText(stringResource(R.string.app_drawer_shortcuts_permission_hint))
        } else if (shortcutApps.isEmpty() && pinnedShortcutApps.isEmpty()) {
            // Reached only when permission is granted and both the shortcut and pinned lists are
            // empty.
            ShortcutsHintText(stringResource(R.string.app_drawer_shortcuts_empty))
        }

        // Only itemCount decides whether the grid appears; zero skips it entirely, whatever the
        // lists hold.
        if (itemCount > 0) {
            // Keys index into shortcutApps, so itemCount must not exceed its size. Remembering on
            // shortcutApps rebuilds the lambda when the list changes; index 0 with pinKey "a"
            // yields "shortcut-a".
            val keyFor = remember(shortcutApps) {
                { index: Int -> "shortcut-${shortcutApps[index].pinKey}" }
            }
            SectionGrid(
                itemCount = itemCount,
                columns = columns,
                gridSpacing = gridSpacing,
                keyFor = keyFor,
                itemContent = { index ->
                    ShortcutsGridContent(
                        shortcutApps = shortcutApps,
                        columns = columns,
                        itemCount = itemCount,
                        onShortcutClick = onShortcutClick,
                        onShortcutLongClick = onShortcutLongClick,
                        headerNavigationFocusRequester = headerNavigationFocusRequester,
                        hasNextSection = hasNextSection,
                        nextHeaderFocusRequester = nextHeaderFocusRequester,
                        onFirstItemAttached = onFirstItemAttached,
                        sectionFirstFocusRequester = firstItemFocusRequester,
                    )(index)
                },
            )
        }
    }
}
