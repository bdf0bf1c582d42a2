package com.obnelia.launcher.ui.home.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.input.SettingsTabNavigationButtons
import com.obnelia.launcher.ui.designsystem.style.LauncherSettingsSurface
import com.obnelia.launcher.ui.designsystem.style.SettingsSurfaceRole

/**
 * A settings card: an optional header (title, description and trailing controls) above the
 * content, on a section surface.
 */
@Composable
fun SettingsSectionCard(
    title: String? = null,
    description: String? = null,
    modifier: Modifier = Modifier,
    headerTrailing: (@Composable RowScope.() -> Unit)? = null,
    contentPadding: Dp = SettingsLayoutDefaults.CardInnerPadding,
    spacing: Dp = SettingsLayoutDefaults.ItemSpacing,
    content: @Composable ColumnScope.() -> Unit,
) {
    LauncherSettingsSurface(
        role = SettingsSurfaceRole.Section,
        modifier = modifier,
        shape = RoundedCornerShape(SettingsLayoutDefaults.CardCornerRadius),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(contentPadding),
            verticalArrangement = Arrangement.spacedBy(spacing),
        ) {
            if (title != null || description != null || headerTrailing != null) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(spacing),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    SettingsHeaderText(title, description, Modifier.weight(1f))
                    headerTrailing?.invoke(this)
                }
            }
            content()
        }
    }
}

/** A titled group inside a card, without a surface of its own. */
@Composable
fun SettingsSubsection(
    title: String,
    description: String? = null,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(SettingsLayoutDefaults.ItemSpacing),
    ) {
        SettingsHeaderText(title, description, Modifier.fillMaxWidth(), MaterialTheme.typography.titleSmall)
        content()
    }
}

/** Title of a whole settings section, shown above its cards. */
@Composable
fun SettingsTopLevelSectionTitle(
    title: String,
    modifier: Modifier = Modifier,
) {
    Text(
        text = title,
        style = MaterialTheme.typography.headlineSmall,
        color = MaterialTheme.colorScheme.onSurface,
        modifier = modifier,
    )
}

/** Section header with a subtitle, for sections laid out as grids. */
@Composable
fun SettingsSectionHeader(
    title: String,
    subtitle: String? = null,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        SettingsTopLevelSectionTitle(title = title)
        if (!subtitle.isNullOrBlank()) {
            Text(
                text = subtitle,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * A notice card coloured by [variant]. A [liveRegionMode] makes screen readers announce the
 * message when it appears or changes.
 */
@Composable
fun SettingsBannerCard(
    title: String,
    message: String?,
    variant: SettingsBannerVariant,
    modifier: Modifier = Modifier,
    liveRegionMode: LiveRegionMode? = null,
    trailingContent: (@Composable RowScope.() -> Unit)? = null,
) {
    val colors = MaterialTheme.colorScheme
    val (container, onContainer) = when (variant) {
        SettingsBannerVariant.Info -> colors.secondaryContainer to colors.onSecondaryContainer
        SettingsBannerVariant.Warning -> colors.tertiaryContainer to colors.onTertiaryContainer
        SettingsBannerVariant.Error -> colors.errorContainer to colors.onErrorContainer
    }
    LauncherSettingsSurface(
        role = SettingsSurfaceRole.Banner,
        modifier = if (liveRegionMode != null) {
            modifier.semantics(mergeDescendants = true) { liveRegion = liveRegionMode }
        } else {
            modifier
        },
        shape = RoundedCornerShape(SettingsLayoutDefaults.CardCornerRadius),
        containerColor = container,
        contentColor = onContainer,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(SettingsLayoutDefaults.CardInnerPadding),
            horizontalArrangement = Arrangement.spacedBy(SettingsLayoutDefaults.ItemSpacing),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text(text = title, style = MaterialTheme.typography.titleSmall, color = onContainer)
                if (!message.isNullOrBlank()) {
                    Text(text = message, style = MaterialTheme.typography.bodySmall, color = onContainer)
                }
            }
            trailingContent?.invoke(this)
        }
    }
}

/**
 * A section split into tabs: the tab strip, with the hints of the configured tab buttons, above
 * the content of [selectedTab].
 */
@Composable
internal fun <T> SettingsTabbedSection(
    selectedTab: T,
    tabs: List<SettingsTab>,
    tabNavigationButtons: SettingsTabNavigationButtons,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.(T) -> Unit,
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(SettingsLayoutDefaults.SectionSpacing),
    ) {
        SettingsTabRow(
            tabs = tabs,
            selectedIndex = tabs.indexOfFirst { it.selected }.coerceAtLeast(0),
            leftHintLabel = stringResource(tabNavigationButtons.leftLabelResId),
            rightHintLabel = stringResource(tabNavigationButtons.rightLabelResId),
        )
        content(selectedTab)
    }
}

@Composable
private fun SettingsHeaderText(
    title: String?,
    description: String?,
    modifier: Modifier,
    titleStyle: androidx.compose.ui.text.TextStyle = MaterialTheme.typography.titleMedium,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        if (title != null) {
            Text(text = title, style = titleStyle, color = MaterialTheme.colorScheme.onSurface)
        }
        if (!description.isNullOrBlank()) {
            Text(
                text = description,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/** A section whose content is not available yet: only its title is shown. */
@Composable
fun PlaceholderSection(
    title: String,
    modifier: Modifier = Modifier,
) {
    SettingsTopLevelSectionTitle(title = title, modifier = modifier.fillMaxWidth())
}
