package com.obnelia.launcher.ui.secondary.widgets.board.systemstats

import android.text.format.Formatter
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import com.obnelia.launcher.R
import com.obnelia.launcher.managers.SystemStatsStorageVolume

/** Platform and game counts, side by side or stacked as the layout's metric orientation says. */
@Composable
fun ShowcaseMetricsSection(
    platformCount: Int,
    totalGames: Int,
    density: SystemStatsDensity,
    modifier: Modifier = Modifier,
    orientation: SystemStatsOrientation = SystemStatsOrientation.Row,
) {
    val valueStyle = metricValueStyle(density)
    val platforms: @Composable () -> Unit = {
        StatsMetric(platformCount.toString(), stringResource(R.string.system_stats_widget_platforms_label), valueStyle)
    }
    val games: @Composable () -> Unit = {
        StatsMetric(totalGames.toString(), stringResource(R.string.system_stats_widget_games_label), valueStyle)
    }
    if (orientation == SystemStatsOrientation.Row) {
        Row(modifier = modifier, horizontalArrangement = Arrangement.SpaceEvenly) { platforms(); games() }
    } else {
        Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) { platforms(); games() }
    }
}

/** One storage volume: its label, free space and, when room allows, a used-space bar. */
@Composable
fun ShowcaseStorageVolumeBlock(
    volume: SystemStatsStorageVolume,
    density: SystemStatsDensity,
    modifier: Modifier = Modifier,
    showProgress: Boolean = true,
    label: String = storageVolumeLabel(volume),
) {
    val context = LocalContext.current
    val free = Formatter.formatShortFileSize(context, volume.availableBytes)
    val total = Formatter.formatShortFileSize(context, volume.totalBytes)
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(density.itemGap())) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(text = label, style = storageTextStyle(density), maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(text = "${condensedStorageAmount(free)} / ${condensedStorageAmount(total)}", style = storageTextStyle(density), maxLines = 1)
        }
        if (showProgress) {
            LinearProgressIndicator(
                progress = { volume.usedFraction },
                modifier = Modifier.fillMaxWidth().height(density.itemGap()),
            )
        }
    }
}

/** The wide banner: counts on the left, the storage volumes after them in one row. */
@Composable
fun WideBannerStatsSection(
    platformCount: Int,
    totalGames: Int,
    storageVolumes: List<SystemStatsStorageVolume>,
    layout: SystemStatsWidgetLayout,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(layout.sectionSpacing),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ShowcaseMetricsSection(platformCount, totalGames, layout.density, Modifier.weight(1f), layout.metricOrientation)
        storageVolumes.forEach { volume ->
            ShowcaseStorageVolumeBlock(
                volume = volume,
                density = layout.density,
                modifier = Modifier.weight(1f),
                showProgress = layout.showStorageProgress,
                label = storageVolumeShortLabel(volume),
            )
        }
    }
}

/** The grid cell: counts above, then each storage volume under its short label. */
@Composable
fun GridCellStatsSection(
    platformCount: Int,
    totalGames: Int,
    storageVolumes: List<SystemStatsStorageVolume>,
    layout: SystemStatsWidgetLayout,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(layout.sectionSpacing, Alignment.CenterVertically),
        horizontalAlignment = if (layout.centerContent) Alignment.CenterHorizontally else Alignment.Start,
    ) {
        ShowcaseMetricsSection(platformCount, totalGames, layout.density, Modifier.fillMaxWidth(), layout.metricOrientation)
        storageVolumes.forEach { volume ->
            ShowcaseStorageVolumeBlock(
                volume = volume,
                density = layout.density,
                modifier = Modifier.fillMaxWidth(),
                showProgress = layout.showStorageProgress,
                label = storageVolumeShortLabel(volume),
            )
        }
    }
}

@Composable
private fun StatsMetric(value: String, label: String, valueStyle: TextStyle) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(text = value, style = valueStyle, color = MaterialTheme.colorScheme.primary, maxLines = 1)
        Text(text = label, style = MaterialTheme.typography.labelMedium, maxLines = 1)
    }
}

@Composable
private fun metricValueStyle(density: SystemStatsDensity): TextStyle = when (density) {
    SystemStatsDensity.Tiny -> MaterialTheme.typography.titleMedium
    SystemStatsDensity.Compact -> MaterialTheme.typography.headlineSmall
    SystemStatsDensity.Regular -> MaterialTheme.typography.headlineLarge
}

private fun SystemStatsDensity.itemGap() = when (this) {
    SystemStatsDensity.Tiny -> androidx.compose.ui.unit.Dp(2f)
    SystemStatsDensity.Compact -> androidx.compose.ui.unit.Dp(4f)
    SystemStatsDensity.Regular -> androidx.compose.ui.unit.Dp(6f)
}

@Composable
private fun storageVolumeLabel(volume: SystemStatsStorageVolume): String = stringResource(
    if (volume.isExternal) R.string.system_stats_widget_storage_external_label
    else R.string.system_stats_widget_storage_internal_label,
)

@Composable
private fun storageVolumeShortLabel(volume: SystemStatsStorageVolume): String = stringResource(
    if (volume.isExternal) R.string.system_stats_widget_storage_external_short_label
    else R.string.system_stats_widget_storage_internal_short_label,
)
