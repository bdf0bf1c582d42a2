/*
 * Draws the settings tab bar in one of two modes. The mode depends on strict portrait or a compact
 * size class: a fixed Material TabRow, or a custom horizontally scrolling strip. In the strip
 * path, SettingsTabStripRow records its measured inner width in state and hands it to
 * SettingsTabStrip. That layout asks each tab for its max intrinsic width, and
 * resolveSettingsTabWidths either stretches the tabs to fill the width or leaves them at intrinsic
 * size so they scroll. Both paths render every tab through SettingsTabContent and
 * SettingsTabLabel, which attach the left and right gamepad hints to the first and last tabs.
 */
package com.obnelia.launcher.ui.home.settings

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import com.obnelia.launcher.R
import com.obnelia.launcher.ui.components.GamepadButtonHint
import com.obnelia.launcher.ui.designsystem.adaptive.currentScreenSizeClass
import com.obnelia.launcher.ui.designsystem.style.ChromeSurfaceRole
import com.obnelia.launcher.ui.designsystem.style.LauncherChromeChip
import com.obnelia.launcher.ui.designsystem.style.LauncherSettingsSurface
import com.obnelia.launcher.ui.designsystem.style.LocalLauncherUiStyle
import com.obnelia.launcher.ui.designsystem.style.SettingsSurfaceRole

/**
 * Spreads the spare width evenly over the tabs (the first tabs take the remainder pixels), or
 * asks for scrolling when the tabs don't fit.
 */
internal fun resolveSettingsTabWidths(
    intrinsicWidthsPx: List<Int>,
    availablePx: Int,
): SettingsTabRowFit {
    // An empty list counts as fitted with no widths, never as scrolling. SettingsTabStrip also
    // returns a zero-size layout before this is reached.
    if (intrinsicWidthsPx.isEmpty()) {
        return SettingsTabRowFit.Fitted(emptyList())
    }

    val remainingPx = availablePx - intrinsicWidthsPx.sum()
    // Only a total strictly wider than the space scrolls; an exact fit gives zero extra per tab.
    // While availablePx is still 0, any tab with positive width makes this branch return
    // Scrolling.
    if (remainingPx < 0) {
        return SettingsTabRowFit.Scrolling
    }

    // Integer split, e.g. widths [100,120,90] in 330px leave 20, so 6 each with remainder 2. The
    // result is [107,127,96], which sums back to exactly 330.
    val extraPerTab = remainingPx / intrinsicWidthsPx.size
    val extraRemainder = remainingPx % intrinsicWidthsPx.size
    return SettingsTabRowFit.Fitted(
        widthsPx = intrinsicWidthsPx.mapIndexed { index, width ->
            width + extraPerTab + if (index < extraRemainder) 1 else 0
        },
    )
}

@Composable
internal fun SettingsTabRow(
    tabs: List<SettingsTab>,
    selectedIndex: Int,
    modifier: Modifier = Modifier,
    leftHintLabel: String? = null,
    rightHintLabel: String? = null,
) {
    val configuration = LocalConfiguration.current
    // Scrolling is chosen when either the screen is strict portrait or the size class is compact.
    val useScrollableTabs = shouldUseScrollableSettingsTabs(
        isStrictPortrait = configuration.isStrictPortrait(),
        isCompactScreen = currentScreenSizeClass().isCompact,
    )
    // Hint visibility is decided separately from the scroll mode, so either layout can show or
    // hide the hints.
    val showHints = !configuration.isCompactSettingsNav()
    // The defaults are resolved here so every child receives non-null hint labels.
    val resolvedLeftHintLabel = leftHintLabel ?: stringResource(R.string.gamepad_button_l2)
    val resolvedRightHintLabel = rightHintLabel ?: stringResource(R.string.gamepad_button_r2)

    LauncherSettingsSurface(
        role = SettingsSurfaceRole.TabBar,
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(dimensionResource(R.dimen.settings_content_surface_corner_radius)),
    ) {
        if (useScrollableTabs) {
            SettingsTabStripRow(
                tabs = tabs,
                showHints = showHints,
                leftHintLabel = resolvedLeftHintLabel,
                rightHintLabel = resolvedRightHintLabel,
            )
        } else {
            // selectedIndex drives only this TabRow's indicator. The strip path reads each tab's
            // own selected flag instead.
            TabRow(
                selectedTabIndex = selectedIndex,
                modifier = Modifier.fillMaxWidth(),
                containerColor = Color.Transparent,
                contentColor = MaterialTheme.colorScheme.onSurface,
            ) {
                // The first and last positions decide which tab carries a hint; middle tabs never
                // get one.
                tabs.forEachIndexed { index, tab ->
                    SettingsTabContent(
                        tab = tab,
                        isFirst = index == 0,
                        isLast = index == tabs.lastIndex,
                        scrollable = false,
                        showHints = showHints,
                        leftHintLabel = resolvedLeftHintLabel,
                        rightHintLabel = resolvedRightHintLabel,
                    )
                }
            }
        }
    }
}

/**
 * Horizontally scrollable tab strip with a divider along its bottom edge; tabs are stretched to
 * fill the measured width when they fit.
 */
@Composable
private fun SettingsTabStripRow(
    tabs: List<SettingsTab>,
    showHints: Boolean,
    leftHintLabel: String,
    rightHintLabel: String,
) {
    // Starts at 0 until the first size callback, so the first layout pass uses intrinsic widths.
    // Writing the measured width recomposes the strip with the real value.
    var availableWidthPx by remember { mutableIntStateOf(0) }
    val scrollState = rememberScrollState()
    val edgePadding = dimensionResource(R.dimen.settings_tab_scrollable_edge_padding)

    CompositionLocalProvider(LocalContentColor provides MaterialTheme.colorScheme.onSurface) {
        Box(modifier = Modifier.fillMaxWidth()) {
            // onSizeChanged sits after the padding, so the reported width is the space left inside
            // the edge padding. That matches the area the strip actually occupies.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = edgePadding)
                    .onSizeChanged { availableWidthPx = it.width },
            ) {
                // horizontalScroll gives the strip unbounded maximum width, so it cannot learn the
                // visible width from its constraints. That is why the width is passed in
                // explicitly.
                SettingsTabStrip(
                    availableWidthPx = availableWidthPx,
                    modifier = Modifier
                        .horizontalScroll(scrollState)
                        .selectableGroup(),
                ) {
                    tabs.forEachIndexed { index, tab ->
                        SettingsTabStripCell(selected = tab.selected) {
                            SettingsTabContent(
                                tab = tab,
                                isFirst = index == 0,
                                isLast = index == tabs.lastIndex,
                                scrollable = true,
                                showHints = showHints,
                                leftHintLabel = leftHintLabel,
                                rightHintLabel = rightHintLabel,
                            )
                        }
                    }
                }
            }

            // Aligned in the outer Box, so the divider spans the full width, including the edge
            // padding, and is drawn over the strip's bottom edge.
            HorizontalDivider(
                modifier = Modifier.align(Alignment.BottomStart),
            )
        }
    }
}

@Composable
internal fun SettingsTabStripCell(
    selected: Boolean,
    content: @Composable () -> Unit,
) {
    val requester = remember { BringIntoViewRequester() }
    // Keyed on selected, so it runs on first composition and whenever the flag changes. It scrolls
    // the enclosing horizontalScroll only when the cell becomes selected.
    LaunchedEffect(selected) {
        if (selected) requester.bringIntoView()
    }

    Box(
        modifier = Modifier.bringIntoViewRequester(requester),
        contentAlignment = Alignment.BottomCenter,
    ) {
        content()
        if (selected) {
            // The strip has no TabRow to supply an indicator, so each selected cell draws its own,
            // bottom-centred by the Box alignment.
            TabRowDefaults.SecondaryIndicator()
        }
    }
}

/** Places the tabs side by side using the widths from [resolveSettingsTabWidths]. */
@Composable
private fun SettingsTabStrip(
    availableWidthPx: Int,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // Keyed on the width, so a new measured width builds a new policy and forces a remeasure.
    val measurePolicy = remember(availableWidthPx) {
        MeasurePolicy { measurables, constraints ->
            if (measurables.isEmpty()) {
                return@MeasurePolicy layout(0, 0) {}
            }

            // Each tab is asked for its widest natural size at the strip's height limit, which
            // horizontalScroll leaves bounded.
            val intrinsicWidthsPx = measurables.map { measurable ->
                measurable.maxIntrinsicWidth(constraints.maxHeight)
            }
            val widthsPx = when (val fit = resolveSettingsTabWidths(intrinsicWidthsPx, availableWidthPx)) {
                is SettingsTabRowFit.Fitted -> fit.widthsPx
                // When the tabs don't fit, they keep their natural widths and the scroll container
                // handles the overflow.
                SettingsTabRowFit.Scrolling -> intrinsicWidthsPx
            }
            // Minimum and maximum width are equal, so each tab is measured at exactly its resolved
            // width. Its fillMaxWidth content then fills that width.
            val placeables = measurables.mapIndexed { index, measurable ->
                measurable.measure(
                    Constraints(
                        minWidth = widthsPx[index],
                        maxWidth = widthsPx[index],
                        maxHeight = constraints.maxHeight,
                    ),
                )
            }
            val totalWidthPx = widthsPx.sum()
            // Safe to call maxOf because the empty case returned earlier.
            val totalHeightPx = placeables.maxOf { it.height }

            layout(totalWidthPx, totalHeightPx) {
                var xPx = 0
                // Tabs are packed left to right with no gaps. placeRelative mirrors the positions
                // in right-to-left layouts.
                placeables.forEach { placeable ->
                    placeable.placeRelative(xPx, 0)
                    xPx += placeable.width
                }
            }
        }
    }

    Layout(
        content = content,
        modifier = modifier,
        measurePolicy = measurePolicy,
    )
}

@Composable
internal fun SettingsTabContent(
    tab: SettingsTab,
    isFirst: Boolean,
    isLast: Boolean,
    scrollable: Boolean,
    showHints: Boolean,
    leftHintLabel: String,
    rightHintLabel: String,
) {
    val retro = LocalLauncherUiStyle.current.isRetro
    // In the retro style every tab shows a chip; otherwise only the selected tab does.
    val showChip = tab.selected || retro

    val horizontalPadding = dimensionResource(R.dimen.settings_tab_chip_horizontal_padding)
    val verticalPadding = dimensionResource(R.dimen.settings_tab_chip_vertical_padding)

    Tab(
        selected = tab.selected,
        onClick = tab.onClick,
        modifier = Modifier.focusProperties { canFocus = false },
        text = {
            val chipContent: @Composable () -> Unit = {
                Box(
                    modifier = Modifier
                        .padding(horizontal = horizontalPadding, vertical = verticalPadding)
                        .fillMaxWidth(),
                    contentAlignment = Alignment.Center,
                ) {
                    SettingsTabLabel(
                        label = tab.label,
                        hintLabel = when {
                            // Order matters: hidden hints win, and the first-tab check runs before
                            // the last-tab check. A lone tab therefore gets the left label.
                            !showHints -> null
                            isFirst -> leftHintLabel
                            isLast -> rightHintLabel
                            else -> null
                        },
                        hintSide = if (isLast) TabHintSide.Trailing else TabHintSide.Leading,
                        hintInline = !scrollable,
                    )
                }
            }

            if (showChip) {
                LauncherChromeChip(
                    role = if (tab.selected) ChromeSurfaceRole.Emphasized else ChromeSurfaceRole.Chrome,
                    shape = RoundedCornerShape(dimensionResource(R.dimen.settings_card_corner_radius)),
                    modifier = Modifier.fillMaxWidth(),
                    enabled = true,
                    content = chipContent,
                )
            } else {
                Box(modifier = Modifier.fillMaxWidth()) {
                    chipContent()
                }
            }
        },
    )
}

@Composable
internal fun SettingsTabLabel(
    label: String,
    hintLabel: String?,
    hintSide: TabHintSide,
    hintInline: Boolean,
) {
    val cornerRadius = dimensionResource(R.dimen.settings_tab_hint_corner_radius)
    // Null when there is no hint label, which sends layout to the plain centred branch below.
    val hint = hintLabel?.let { label ->
        @Composable {
            GamepadButtonHint(
                label,
                when (hintSide) {
                    // Only the outer corners are rounded: start corners for a leading hint, end
                    // corners for a trailing one.
                    TabHintSide.Leading -> RoundedCornerShape(
                        topStart = cornerRadius,
                        bottomStart = cornerRadius,
                    )
                    TabHintSide.Trailing -> RoundedCornerShape(
                        topEnd = cornerRadius,
                        bottomEnd = cornerRadius,
                    )
                },
                false,
            )
        }
    }
    // Long labels stay on one line and end in an ellipsis instead of wrapping.
    val labelText: @Composable () -> Unit = {
        Text(
            text = label,
            maxLines = 1,
            softWrap = false,
            overflow = TextOverflow.Ellipsis,
        )
    }

    if (hint == null) {
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.Center,
        ) {
            labelText()
        }
    } else if (hintInline) {
        // The hint and label sit side by side with a fixed gap, ordered by hintSide.
        Row(
            horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.settings_tab_hint_gap)),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (hintSide == TabHintSide.Leading) {
                hint()
                labelText()
            } else {
                labelText()
                hint()
            }
        }
    } else {
        // The hint is pinned to one edge of a full-width box while the label is centred
        // separately. The label therefore stays centred whether or not a hint is shown.
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.Center,
        ) {
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = when (hintSide) {
                    TabHintSide.Leading -> Alignment.CenterStart
                    TabHintSide.Trailing -> Alignment.CenterEnd
                },
            ) {
                hint()
            }
            labelText()
        }
    }
}

internal fun shouldUseScrollableSettingsTabs(
    isStrictPortrait: Boolean,
    isCompactScreen: Boolean,
): Boolean = isStrictPortrait || isCompactScreen
