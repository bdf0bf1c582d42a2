package com.obnelia.launcher.ui.home

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.domain.usecase.ScrapeCollectionUseCase

private val StatusShape = RoundedCornerShape(10.dp)
private const val VOLUME_SEGMENTS = 20

/** Top-right badge while a collection scrape runs: platform, game and progress; a tap opens the scraping settings. */
@Composable
internal fun ScrapingStatusOverlay(
    progress: ScrapeCollectionUseCase.ScrapingEvent.Progress,
    onOpenSettings: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .clip(StatusShape)
            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.9f))
            .clickable(onClick = onOpenSettings)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(
            text = stringResource(R.string.scraping_progress, progress.current, progress.total, progress.platformName),
            style = MaterialTheme.typography.labelMedium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        if (progress.currentGameName.isNotBlank()) {
            Text(
                text = progress.currentGameName,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        LinearProgressIndicator(
            progress = { progress.progressFraction },
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/** Top-right badge while the ROMs of [platformName] are being scanned. */
@Composable
internal fun RomScanStatusOverlay(
    platformName: String,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .clip(StatusShape)
            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.9f))
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(
            text = platformName,
            style = MaterialTheme.typography.labelMedium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Text(
            text = stringResource(R.string.settings_rom_root_scanning),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
    }
}

/**
 * Shows one segmented volume bar per screen while the volume hotkey is used; the row being
 * adjusted is drawn in the accent colour. Slides down from the top like the brightness bar.
 */
@Composable
fun VolumeSliderOverlay(
    state: VolumeState,
    modifier: Modifier = Modifier,
) {
    Box(modifier = modifier.fillMaxWidth(), contentAlignment = Alignment.TopCenter) {
        AnimatedVisibility(
            visible = state.isVisible && state.rows.isNotEmpty(),
            enter = slideInVertically(animationSpec = tween(150)) { -it },
            exit = slideOutVertically(animationSpec = tween(150)) { -it },
        ) {
            Column(
                modifier = Modifier
                    .padding(top = 16.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.9f))
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                state.rows.forEach { row ->
                    val progress = if (row.maxVolume > 0) row.currentVolume.toFloat() / row.maxVolume else 0f
                    val accent = if (row.isActive) {
                        MaterialTheme.colorScheme.tertiary
                    } else {
                        MaterialTheme.colorScheme.onSurfaceVariant
                    }
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.VolumeUp,
                            contentDescription = null,
                            modifier = Modifier.size(20.dp),
                            tint = accent,
                        )
                        repeat(VOLUME_SEGMENTS) { index ->
                            val filled = progress >= (index + 1).toFloat() / VOLUME_SEGMENTS - 0.001f
                            Box(
                                modifier = Modifier
                                    .width(8.dp)
                                    .height(20.dp)
                                    .clip(RoundedCornerShape(2.dp))
                                    .background(
                                        if (filled) accent else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.3f)
                                    ),
                            )
                        }
                    }
                }
            }
        }
    }
}
