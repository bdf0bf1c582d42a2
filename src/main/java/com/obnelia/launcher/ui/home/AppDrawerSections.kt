package com.obnelia.launcher.ui.home

import androidx.annotation.StringRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import com.obnelia.launcher.R
import com.obnelia.launcher.data.models.InstalledApp
import com.obnelia.launcher.data.models.LauncherShortcutItem

/*
 * The app drawer's collapsible sections. Each section is a focusable header (title, count,
 * expand arrow) followed, while expanded, by a grid of its entries. D-pad Up from the header goes
 * to the previous section's header, Down to the first entry (or to the next header when the section
 * is collapsed or empty); Up from the top row returns to the header and Down from the bottom row
 * moves on to the next header, or stays put in the last section.
 */

/** A section of installed apps (emulators, games, all apps). */
internal fun LazyListScope.appsDrawerSection(
    key: String,
    @StringRes titleRes: Int,
    apps: List<InstalledApp>,
    sectionCount: Int,
    isExpanded: Boolean,
    columns: Int,
    gridSpacing: Dp,
    headerFocusRequester: FocusRequester,
    firstItemFocusRequester: FocusRequester,
    previousHeaderFocusRequesterOverride: FocusRequester,
    nextHeaderFocusRequesterOverride: FocusRequester,
    firstItemNavigationFocusRequesterOverride: FocusRequester,
    headerNavigationFocusRequesterOverride: FocusRequester,
    hasNextSection: Boolean,
    onHeaderFocusRequesterReady: (Boolean) -> Unit,
    onFirstItemFocusRequesterReady: (Boolean) -> Unit,
    onAnyItemFocused: () -> Unit,
    onToggle: () -> Unit,
    onAppClick: (InstalledApp) -> Unit,
    onAppLongClick: (InstalledApp, FocusRequester) -> Unit,
) {
    drawerSection(
        key = key,
        titleRes = titleRes,
        itemCount = apps.size,
        sectionCount = sectionCount,
        isExpanded = isExpanded,
        columns = columns,
        gridSpacing = gridSpacing,
        headerFocusRequester = headerFocusRequester,
        firstItemFocusRequester = firstItemFocusRequester,
        previousHeaderFocusRequester = previousHeaderFocusRequesterOverride,
        nextHeaderFocusRequester = nextHeaderFocusRequesterOverride,
        firstItemNavigationFocusRequester = firstItemNavigationFocusRequesterOverride,
        headerNavigationFocusRequester = headerNavigationFocusRequesterOverride,
        hasNextSection = hasNextSection,
        onHeaderFocusRequesterReady = onHeaderFocusRequesterReady,
        onFirstItemFocusRequesterReady = onFirstItemFocusRequesterReady,
        onAnyItemFocused = onAnyItemFocused,
        onToggle = onToggle,
        keyFor = { index -> "$key-${apps[index].packageName}" },
    ) { index, up, down, attached, modifier ->
        val app = apps[index]
        AppGridItem(
            app = app,
            onClick = { onAppClick(app) },
            onLongClick = { requester -> onAppLongClick(app, requester) },
            upRequester = up,
            downRequester = down,
            onAttachedStateChanged = attached,
            modifier = modifier,
        )
    }
}

/** Pinned apps followed by pinned shortcuts. */
internal fun LazyListScope.pinnedDrawerSection(
    apps: List<InstalledApp>,
    shortcuts: List<LauncherShortcutItem>,
    sectionCount: Int,
    isExpanded: Boolean,
    columns: Int,
    gridSpacing: Dp,
    headerFocusRequester: FocusRequester,
    firstItemFocusRequester: FocusRequester,
    previousHeaderFocusRequesterOverride: FocusRequester,
    nextHeaderFocusRequesterOverride: FocusRequester,
    firstItemNavigationFocusRequesterOverride: FocusRequester,
    headerNavigationFocusRequesterOverride: FocusRequester,
    hasNextSection: Boolean,
    onHeaderFocusRequesterReady: (Boolean) -> Unit,
    onFirstItemFocusRequesterReady: (Boolean) -> Unit,
    onAnyItemFocused: () -> Unit,
    onToggle: () -> Unit,
    onAppClick: (InstalledApp) -> Unit,
    onAppLongClick: (InstalledApp, FocusRequester) -> Unit,
    onShortcutClick: (LauncherShortcutItem) -> Unit,
    onShortcutLongClick: (LauncherShortcutItem, FocusRequester) -> Unit,
) {
    drawerSection(
        key = "pinned_section",
        titleRes = R.string.app_drawer_pinned,
        itemCount = apps.size + shortcuts.size,
        sectionCount = sectionCount,
        isExpanded = isExpanded,
        columns = columns,
        gridSpacing = gridSpacing,
        headerFocusRequester = headerFocusRequester,
        firstItemFocusRequester = firstItemFocusRequester,
        previousHeaderFocusRequester = previousHeaderFocusRequesterOverride,
        nextHeaderFocusRequester = nextHeaderFocusRequesterOverride,
        firstItemNavigationFocusRequester = firstItemNavigationFocusRequesterOverride,
        headerNavigationFocusRequester = headerNavigationFocusRequesterOverride,
        hasNextSection = hasNextSection,
        onHeaderFocusRequesterReady = onHeaderFocusRequesterReady,
        onFirstItemFocusRequesterReady = onFirstItemFocusRequesterReady,
        onAnyItemFocused = onAnyItemFocused,
        onToggle = onToggle,
        // Distinct prefixes keep an app key apart from a shortcut key with the same text.
        keyFor = { index ->
            if (index < apps.size) "pinned-app-${apps[index].packageName}"
            else "pinned-shortcut-${shortcuts[index - apps.size].pinKey}"
        },
    ) { index, up, down, attached, modifier ->
        if (index < apps.size) {
            val app = apps[index]
            AppGridItem(
                app = app,
                onClick = { onAppClick(app) },
                onLongClick = { requester -> onAppLongClick(app, requester) },
                upRequester = up,
                downRequester = down,
                onAttachedStateChanged = attached,
                modifier = modifier,
            )
        } else {
            val shortcut = shortcuts[index - apps.size]
            ShortcutGridItem(
                shortcut = shortcut,
                onClick = { onShortcutClick(shortcut) },
                onLongClick = { requester -> onShortcutLongClick(shortcut, requester) },
                upRequester = up,
                downRequester = down,
                onAttachedStateChanged = attached,
                modifier = modifier,
            )
        }
    }
}

/**
 * Launcher shortcuts. Always emitted: without the shortcut host permission, or with no shortcut at
 * all, the section shows a hint instead of an empty grid.
 */
internal fun LazyListScope.shortcutsDrawerSection(
    shortcuts: List<LauncherShortcutItem>,
    pinnedShortcuts: List<LauncherShortcutItem>,
    sectionCount: Int,
    hasShortcutHostPermission: Boolean,
    isExpanded: Boolean,
    columns: Int,
    gridSpacing: Dp,
    headerFocusRequester: FocusRequester,
    firstItemFocusRequester: FocusRequester,
    previousHeaderFocusRequesterOverride: FocusRequester,
    nextHeaderFocusRequesterOverride: FocusRequester,
    firstItemNavigationFocusRequesterOverride: FocusRequester,
    headerNavigationFocusRequesterOverride: FocusRequester,
    hasNextSection: Boolean,
    onHeaderFocusRequesterReady: (Boolean) -> Unit,
    onFirstItemFocusRequesterReady: (Boolean) -> Unit,
    onAnyItemFocused: () -> Unit,
    onToggle: () -> Unit,
    onShortcutClick: (LauncherShortcutItem) -> Unit,
    onShortcutLongClick: (LauncherShortcutItem, FocusRequester) -> Unit,
) {
    val items = if (hasShortcutHostPermission) shortcuts else emptyList()
    drawerSection(
        key = "shortcuts_section",
        titleRes = R.string.app_drawer_shortcuts,
        itemCount = items.size,
        sectionCount = sectionCount,
        isExpanded = isExpanded,
        columns = columns,
        gridSpacing = gridSpacing,
        headerFocusRequester = headerFocusRequester,
        firstItemFocusRequester = firstItemFocusRequester,
        previousHeaderFocusRequester = previousHeaderFocusRequesterOverride,
        nextHeaderFocusRequester = nextHeaderFocusRequesterOverride,
        firstItemNavigationFocusRequester = firstItemNavigationFocusRequesterOverride,
        headerNavigationFocusRequester = headerNavigationFocusRequesterOverride,
        hasNextSection = hasNextSection,
        onHeaderFocusRequesterReady = onHeaderFocusRequesterReady,
        onFirstItemFocusRequesterReady = onFirstItemFocusRequesterReady,
        onAnyItemFocused = onAnyItemFocused,
        onToggle = onToggle,
        keyFor = { index -> "shortcut-${items[index].pinKey}" },
        hint = when {
            !hasShortcutHostPermission -> R.string.app_drawer_shortcuts_permission_hint
            shortcuts.isEmpty() && pinnedShortcuts.isEmpty() -> R.string.app_drawer_shortcuts_empty
            else -> null
        },
    ) { index, up, down, attached, modifier ->
        val shortcut = items[index]
        ShortcutGridItem(
            shortcut = shortcut,
            onClick = { onShortcutClick(shortcut) },
            onLongClick = { requester -> onShortcutLongClick(shortcut, requester) },
            upRequester = up,
            downRequester = down,
            onAttachedStateChanged = attached,
            modifier = modifier,
        )
    }
}

/** Every app in one headerless grid, shown when no categorized section has content. */
internal fun LazyListScope.fallbackDrawerSection(
    apps: List<InstalledApp>,
    columns: Int,
    gridSpacing: Dp,
    onAppClick: (InstalledApp) -> Unit,
    onAppLongClick: (InstalledApp, FocusRequester) -> Unit,
) {
    item(key = "fallback_section") {
        SectionGrid(
            itemCount = apps.size,
            columns = columns,
            gridSpacing = gridSpacing,
            keyFor = { index -> "fallback-${apps[index].packageName}" },
        ) { index ->
            val app = apps[index]
            AppGridItem(
                app = app,
                onClick = { onAppClick(app) },
                onLongClick = { requester -> onAppLongClick(app, requester) },
            )
        }
    }
}

/** Hint line shown inside the shortcuts section. */
@Composable
internal fun ShortcutsHintText(text: String) {
    Text(
        text = text,
        style = MaterialTheme.typography.bodyMedium,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.padding(horizontal = dimensionResource(R.dimen.app_drawer_section_header_padding_horizontal)),
    )
}

@OptIn(ExperimentalComposeUiApi::class)
private fun LazyListScope.drawerSection(
    key: String,
    @StringRes titleRes: Int,
    itemCount: Int,
    sectionCount: Int,
    isExpanded: Boolean,
    columns: Int,
    gridSpacing: Dp,
    headerFocusRequester: FocusRequester,
    firstItemFocusRequester: FocusRequester,
    previousHeaderFocusRequester: FocusRequester,
    nextHeaderFocusRequester: FocusRequester,
    firstItemNavigationFocusRequester: FocusRequester,
    headerNavigationFocusRequester: FocusRequester,
    hasNextSection: Boolean,
    onHeaderFocusRequesterReady: (Boolean) -> Unit,
    onFirstItemFocusRequesterReady: (Boolean) -> Unit,
    onAnyItemFocused: () -> Unit,
    onToggle: () -> Unit,
    keyFor: (Int) -> Any,
    @StringRes hint: Int? = null,
    cell: @Composable (
        index: Int,
        up: FocusRequester?,
        down: FocusRequester?,
        attached: ((Boolean) -> Unit)?,
        modifier: Modifier,
    ) -> Unit,
) {
    val afterLast = if (hasNextSection) nextHeaderFocusRequester else FocusRequester.Cancel
    val showsItems = isExpanded && itemCount > 0
    item(key = "$key-header") {
        DrawerSectionHeader(
            title = stringResource(titleRes),
            count = sectionCount,
            isExpanded = isExpanded,
            focusRequester = headerFocusRequester,
            upRequester = previousHeaderFocusRequester,
            downRequester = if (showsItems) firstItemNavigationFocusRequester else afterLast,
            onAttached = onHeaderFocusRequesterReady,
            onFocused = onAnyItemFocused,
            onToggle = onToggle,
        )
    }
    if (isExpanded && hint != null) {
        item(key = "$key-hint") { ShortcutsHintText(stringResource(hint)) }
    }
    if (showsItems) {
        item(key = "$key-grid") {
            SectionGrid(
                itemCount = itemCount,
                columns = columns,
                gridSpacing = gridSpacing,
                keyFor = keyFor,
                modifier = Modifier.onFocusChanged { if (it.hasFocus) onAnyItemFocused() },
            ) { index ->
                val isTopRow = index < columns
                val isBottomRow = index >= (itemCount - columns).coerceAtLeast(0)
                cell(
                    index,
                    if (isTopRow) headerNavigationFocusRequester else null,
                    if (isBottomRow) afterLast else null,
                    if (index == 0) onFirstItemFocusRequesterReady else null,
                    if (index == 0) Modifier.focusRequester(firstItemFocusRequester) else Modifier,
                )
            }
        }
    }
}

@Composable
private fun DrawerSectionHeader(
    title: String,
    count: Int,
    isExpanded: Boolean,
    focusRequester: FocusRequester,
    upRequester: FocusRequester,
    downRequester: FocusRequester,
    onAttached: (Boolean) -> Unit,
    onFocused: () -> Unit,
    onToggle: () -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    DisposableEffect(focusRequester) {
        onAttached(true)
        onDispose { onAttached(false) }
    }
    val shape = RoundedCornerShape(dimensionResource(R.dimen.app_drawer_section_header_padding_vertical))
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .focusRequester(focusRequester)
            .focusProperties {
                up = upRequester
                down = downRequester
            }
            .onFocusChanged {
                focused = it.isFocused
                if (it.isFocused) onFocused()
            }
            .appDrawerFocusOutline(focused = focused, shape = shape)
            .clickable(onClick = onToggle)
            .padding(
                horizontal = dimensionResource(R.dimen.app_drawer_section_header_padding_horizontal),
                vertical = dimensionResource(R.dimen.app_drawer_section_header_padding_vertical),
            ),
        horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.app_drawer_section_header_icon_gap)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = "$title ($count)",
            style = MaterialTheme.typography.titleSmall,
            color = MaterialTheme.colorScheme.onSurface,
            modifier = Modifier.weight(1f),
        )
        Icon(
            imageVector = if (isExpanded) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onSurface,
        )
    }
}
