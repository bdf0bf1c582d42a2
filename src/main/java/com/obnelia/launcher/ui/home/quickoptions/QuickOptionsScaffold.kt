/*
 * Builds the quick options popup layout: a header row with icon and title, a scrolling column for
 * the option groups, and optional label and footer bands pinned beneath it. The scaffold reports
 * its scroll viewport height to its content through LocalQuickOptionsViewportHeight.
 * QuickOptionsGroupGrid places QuickOptionsGroup cards in one plain column or in a masonry of
 * several columns. Spacing comes from viewSettingsPopupMetrics and dimension resources, so a
 * layout change usually means editing those resources rather than these functions.
 */
package com.obnelia.launcher.ui.home.quickoptions

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.AlignVerticalCenter
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp

import com.obnelia.launcher.R
import com.obnelia.launcher.ui.designsystem.style.LauncherSettingsSurface
import com.obnelia.launcher.ui.designsystem.style.SettingsSurfaceRole
import com.obnelia.launcher.ui.home.viewSettingsPopupMetrics
import com.obnelia.launcher.ui.modifiers.edgeFocusInsetScroll
import com.obnelia.launcher.ui.modifiers.gamepadScroll

import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

/**
 * Lays out the header, then the scrolling body, then labels and footer. Only the body takes
 * weight(1f), so it gets whatever height is left after the fixed parts. Passing scrollState lets a
 * caller keep or read the scroll position; otherwise one is remembered here.
 */
@Composable
fun QuickOptionsScaffold(
    title: String,
    modifier: Modifier = Modifier,
    icon: ImageVector = Icons.Filled.Tune,
    scrollState: ScrollState = rememberScrollState(),
    headerAfterTitle: (@Composable QuickOptionsHeaderScope.() -> Unit)? = null,
    labels: (@Composable ColumnScope.() -> Unit)? = null,
    footer: (@Composable ColumnScope.() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit
) {
    val metrics = viewSettingsPopupMetrics()
    val padding = dimensionResource(R.dimen.settings_popup_shell_content_padding)
    val footerSpacing = dimensionResource(R.dimen.quick_options_footer_band_spacing)
    Column(modifier = modifier.padding(start = padding, top = padding, end = padding, bottom = if (footer != null) footerSpacing else padding)) {
        QuickOptionsHeaderRow(metrics.rowSpacing, Modifier.fillMaxWidth()) {
            // The icon and the spacer before headerAfterTitle are tagged Protected and the title
            // is tagged Title, so QuickOptionsHeaderRow can treat them differently from the
            // caller's extra header items.
            Icon(icon, null, Modifier.headerPriority(QuickOptionsHeaderPriority.Protected).size(dimensionResource(R.dimen.quick_options_section_icon_size)), tint = MaterialTheme.colorScheme.primary)
            Text(title, Modifier.headerPriority(QuickOptionsHeaderPriority.Title), maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onSurface)
            if (headerAfterTitle != null) {
                Spacer(Modifier.headerPriority(QuickOptionsHeaderPriority.Protected).width(dimensionResource(R.dimen.quick_options_header_group_spacing)))
                headerAfterTitle()
            }
        }
        Spacer(Modifier.height(metrics.sectionSpacing))
        // Starts at 0 on the first composition. The onSizeChanged callback below updates it after
        // layout, which recomposes the content with the real height in pixels.
        var viewportHeight by remember { mutableIntStateOf(0) }
        // onSizeChanged sits before the scroll modifiers, so it records the height of this
        // weighted column. That height is then exposed to the content through
        // LocalQuickOptionsViewportHeight.
        Column(Modifier.weight(1f).onSizeChanged { viewportHeight = it.height }.viewSettingsPopupOptionsScroll(scrollState, metrics.edgeFocusInset), verticalArrangement = Arrangement.spacedBy(metrics.sectionSpacing)) { CompositionLocalProvider(LocalQuickOptionsViewportHeight provides viewportHeight) { content() } }
        // Labels and footer sit outside the scrolling column, so they stay visible while the
        // options scroll.
        if (labels != null) { Spacer(Modifier.height(metrics.labelSpacing)); Column(modifier = Modifier.fillMaxWidth(), content = labels) }
        if (footer != null) { Spacer(Modifier.height(footerSpacing)); Column(modifier = Modifier.fillMaxWidth(), content = footer) }
    }
}

/**
 * Both modifiers share one ScrollState, so edge-focus scrolling and gamepad scrolling move the
 * same position.
 */
fun Modifier.viewSettingsPopupOptionsScroll(scrollState: ScrollState, edgeFocusInset: Dp): Modifier = this
    .edgeFocusInsetScroll(scrollState, edgeFocusInset, Orientation.Vertical)
    .gamepadScroll(scrollState)

@Composable
fun QuickOptionsGroupGrid(groups: List<@Composable () -> Unit>, columns: Int, modifier: Modifier = Modifier) {
    // An empty list emits nothing at all, not even an empty column that would add its own spacing
    // slot.
    if (groups.isEmpty()) return
    val metrics = viewSettingsPopupMetrics()
    // A columns value of zero or below is treated like one column. This also means the masonry
    // layout only ever receives at least two columns.
    if (columns <= 1) {
        Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(metrics.sectionSpacing)) { groups.forEach { it() } }
    } else {
        QuickOptionsGroupMasonry(columns = columns, horizontalSpacing = metrics.sectionSpacing, verticalSpacing = metrics.sectionSpacing, modifier = modifier.fillMaxWidth()) { groups.forEach { it() } }
    }
}

@Composable
private fun QuickOptionsGroupMasonry(columns: Int, horizontalSpacing: Dp, verticalSpacing: Dp, modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    // The policy closes over columns and the two spacings, so all three are remember keys. Without
    // them a stale policy would keep measuring with old values.
    val policy = remember(columns, horizontalSpacing, verticalSpacing) { MeasurePolicy { measurables, constraints ->
        val availableWidth = if (constraints.hasBoundedWidth) constraints.maxWidth else constraints.minWidth
        val horizontalPx = horizontalSpacing.roundToPx(); val verticalPx = verticalSpacing.roundToPx()
        // Example: width 1000, spacing 16, 3 columns gives (1000 − 32) / 3 = 322 by integer
        // division. Column 2 then starts at x = 2 × (322 + 16) = 676. If the spacing exceeds the
        // width, the value is clamped to 0.
        val itemWidth = ((availableWidth - horizontalPx * (columns - 1)) / columns).coerceAtLeast(0)
        val placeables = measurables.map { it.measure(Constraints.fixedWidth(itemWidth)) }
        // Items go round-robin into columns, each stacked below the previous one in its column.
        val columnHeights = IntArray(columns); val y = IntArray(placeables.size)
        placeables.forEachIndexed { index, placeable -> val column = index % columns; y[index] = columnHeights[column]; columnHeights[column] += placeable.height + verticalPx }
        // Each column height includes one spacing too many, so one is subtracted. Example: heights
        // 100, 50, 80, 60, 40 with spacing 16 give columns 192, 122 and 96. The result is 192 − 16
        // = 176.
        val contentHeight = if (placeables.isEmpty()) 0 else (columnHeights.maxOrNull() ?: 0) - verticalPx
        // The content height is clamped to the incoming constraints, so a tall masonry may be cut
        // to maxHeight.
        layout(availableWidth, contentHeight.coerceIn(constraints.minHeight, constraints.maxHeight)) { placeables.forEachIndexed { index, placeable -> placeable.placeRelative(x = index % columns * (itemWidth + horizontalPx), y = y[index]) } }
    } }
    Layout(content = content, modifier = modifier, measurePolicy = policy)
}

/**
 * Wraps one section in a rounded Section surface. A header of icon and title comes first, then the
 * caller's rows, all spaced by rowSpacing.
 */
@Composable
fun QuickOptionsGroup(section: QuickOptionsSection, modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    val metrics = viewSettingsPopupMetrics()
    LauncherSettingsSurface(SettingsSurfaceRole.Section, modifier.fillMaxWidth(), shape = RoundedCornerShape(dimensionResource(R.dimen.quick_options_section_corner_radius))) { Column(Modifier.padding(horizontal = dimensionResource(R.dimen.quick_options_section_padding_horizontal), vertical = dimensionResource(R.dimen.quick_options_section_padding_vertical)), verticalArrangement = Arrangement.spacedBy(metrics.rowSpacing)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(metrics.rowSpacing)) { Icon(section.icon(), null, Modifier.size(dimensionResource(R.dimen.quick_options_section_icon_size)), tint = MaterialTheme.colorScheme.primary); Text(section.title(), style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
        content()
    } }
}

/**
 * Appearance and AppearanceMotion share the Palette icon. Only their titles differ.
 */
private fun QuickOptionsSection.icon(): ImageVector = when (this) { QuickOptionsSection.Layout -> Icons.Filled.Tune; QuickOptionsSection.Alignment -> Icons.Filled.AlignVerticalCenter; QuickOptionsSection.Content -> Icons.Filled.Visibility; QuickOptionsSection.Metadata -> Icons.Filled.Description; QuickOptionsSection.ActionBar -> Icons.AutoMirrored.Filled.ArrowForward; QuickOptionsSection.Appearance, QuickOptionsSection.AppearanceMotion -> Icons.Filled.Palette }
/**
 * Every enum entry is listed, so the when is exhaustive. Metadata uses the
 * quick_options_game_details string rather than a quick_options_section_ one.
 */
@Composable private fun QuickOptionsSection.title(): String = stringResource(when (this) { QuickOptionsSection.Layout -> R.string.quick_options_section_layout; QuickOptionsSection.Alignment -> R.string.quick_options_section_alignment; QuickOptionsSection.Content -> R.string.quick_options_section_content; QuickOptionsSection.Metadata -> R.string.quick_options_game_details; QuickOptionsSection.ActionBar -> R.string.quick_options_section_action_bar; QuickOptionsSection.Appearance -> R.string.quick_options_section_appearance; QuickOptionsSection.AppearanceMotion -> R.string.quick_options_section_appearance_motion })
