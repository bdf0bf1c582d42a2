/*
 * Draws the scraping section of a settings screen straight into the caller's Column. It shows the
 * provider status, a warning when no provider is set up, the state of the current scraping run, a
 * stop button, a scrape-all button and a three-column grid of buttons for each platform. The
 * caller owns all the state. The buttons only write into the MutableState holders they were given.
 * The scrape-all and platform buttons first store the pressed button's FocusRequester in
 * pendingFocusReturn and then set showScrapeAllDialog or showScrapeDialog, so the dialogs are
 * shown elsewhere from those values. The run state comes from scrapingProgress and
 * scrapingInProgress read together.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.domain.usecase.ScrapeCollectionUseCase
import com.obnelia.launcher.ui.home.settings.SettingsFilledActionButton
import com.obnelia.launcher.ui.home.settings.SettingsOutlinedActionButton

/**
 * The ColumnScope receiver lets these children go straight into the caller's Column in order.
 * FlowRow needs the ExperimentalLayoutApi opt-in.
 */
@OptIn(ExperimentalLayoutApi::class)
@Suppress("ktlint:standard:function-naming", "ktlint:standard:max-line-length")
@Composable
internal fun ColumnScope.GeneralScrapingTabColumnContent(
    hasAnyProvider: Boolean,
    scrapingProgress: ScrapeCollectionUseCase.ScrapingEvent?,
    scrapingInProgress: Boolean,
    firstFocusModifier: Modifier,
    onStopScraping: () -> Unit,
    soundManager: SoundManager,
    scrapeAllFocusRequester: FocusRequester,
    platforms: List<PlatformWithDetails>,
    providerEnabled: Map<String, Boolean>,
    steamGridDbApiKey: String?,
    screenScraperUsername: String?,
    scrapingPhaseName: String?,
    pendingFocusReturn: MutableState<FocusRequester?>,
    showScrapeAllDialog: MutableState<Boolean>,
    platformFocusRequesters: Map<String, FocusRequester>,
    showScrapeDialog: MutableState<String?>,
) {
    // Provider configuration status
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.spacing_small)),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Only the provider flags, the SteamGridDB key and the ScreenScraper username reach the
        // status row. hasAnyProvider is worked out by the caller and used just for the warning
        // below.
        GeneralScrapingTabProvidersContent(
            providerEnabled = providerEnabled,
            steamGridDbApiKey = steamGridDbApiKey,
            screenScraperUsername = screenScraperUsername,
        )
    }

    // Warning if no providers are configured
    if (!hasAnyProvider) {
        Text(
            text = stringResource(R.string.scraping_no_provider_configured),
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodySmall,
        )
    }

    // Progress or completion message
    val progress = scrapingProgress
    // A Progress event is drawn only while scrapingInProgress is true, so a Progress left behind
    // after the run ends draws nothing. Summary and Error are drawn whatever the in-progress flag
    // says. Any other event type draws nothing here.
    if (progress != null) {
        if (progress is ScrapeCollectionUseCase.ScrapingEvent.Progress) {
            if (scrapingInProgress) {
                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The fraction goes in as a lambda, which is the form the Material3 overload
                    // takes. The indicator fills the full width of the column.
                    LinearProgressIndicator(
                        progress = { progress.progressFraction },
                        modifier = Modifier.fillMaxWidth(),
                    )

                    // Current game name, or the platform being started
                    val description: String =
                        if (progress.currentGameName.isNotBlank()) {
                            // A non-blank game name means a game is being scraped. The
                            // platform-and-game text is formatted first and then passed as the
                            // third argument of the outer string, after current and total.
                            stringResource(
                                R.string.scraping_progress,
                                progress.current,
                                progress.total,
                                stringResource(
                                    R.string.scraping_platform_game,
                                    progress.platformName,
                                    progress.currentGameName,
                                ),
                            )
                        } else {
                            // A blank game name means a platform has just been started, so only
                            // the total and the platform name are shown, without current.
                            stringResource(
                                R.string.scraping_starting_platform,
                                progress.total,
                                progress.platformName,
                            )
                        }

                    Text(
                        text = description,
                        modifier = Modifier,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        } else if (progress is ScrapeCollectionUseCase.ScrapingEvent.Summary) {
            Text(
                text =
                    stringResource(
                        R.string.scraping_complete,
                        progress.successful,
                        progress.noResults,
                        progress.errors,
                    ),
                modifier = Modifier,
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.bodyMedium,
            )
        } else if (progress is ScrapeCollectionUseCase.ScrapingEvent.Error) {
            Text(
                text = stringResource(R.string.scraping_error, progress.message),
                modifier = Modifier,
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }

    // Indeterminate spinner while scraping runs but no progress event has arrived yet
    if (scrapingInProgress && scrapingProgress == null) {
        // This shows only while the run is active and no event of any kind has arrived yet. As
        // soon as scrapingProgress is set, this row gives way to the event text above.
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
            )
            // Only the exact string "Deleting" picks the deleting text. Null or any other phase
            // name falls back to the preparing text.
            val mainPrefs = if (scrapingPhaseName == "Deleting") R.string.scraping_phase_deleting else R.string.scraping_phase_preparing
            Text(
                text = stringResource(mainPrefs),
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }

    // Stop button (shown during scraping)
    if (scrapingInProgress) {
        // The stop button is drawn only during a run and calls onStopScraping directly, with no
        // dialog. It also gets firstFocusModifier, while the scrape-all button below is disabled
        // for the run.
        SettingsFilledActionButton(
            text = stringResource(R.string.scraping_stop),
            onClick = onStopScraping,
            soundManager = soundManager,
            modifier =
                Modifier
                    .fillMaxWidth().then(
                        if (scrapingInProgress) {
                            firstFocusModifier
                        } else {
                            Modifier
                        },
                    ),
            color = MaterialTheme.colorScheme.error,
        )
    }

    // Scrape All button
    SettingsFilledActionButton(
        text = stringResource(R.string.scraping_all_platforms),
        onClick = {
            pendingFocusReturn.value = scrapeAllFocusRequester
            showScrapeAllDialog.value = true
        },
        soundManager = soundManager,
        modifier = Modifier.fillMaxWidth(),
        enabled = !scrapingInProgress,
        focusLabel = "scrape_all_platforms",
        requester = scrapeAllFocusRequester,
    )

    // Per-platform scraping section divider
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.settings_item_spacing)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Both dividers have weight 1f, so they split the width left after the label equally and
        // the label sits in the centre.
        HorizontalDivider(modifier = Modifier.weight(1f), color = MaterialTheme.colorScheme.outlineVariant)
        // This label marks the start of the per-platform buttons under the scrape-all button.
        Text(
            text = stringResource(R.string.scraping_single_platform_divider),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        HorizontalDivider(modifier = Modifier.weight(1f), color = MaterialTheme.colorScheme.outlineVariant)
    }

    // Individual platform scrape buttons in grid rows of 3
    val sectionLabels = platforms.filter { !SystemCollections.isSystemCollection(it.platform.id) }
    // chunked(3) makes the grid rows. For example, 7 platforms give rows of 3, 3 and 1. An empty
    // list gives no rows at all.
    sectionLabels.chunked(3).forEach { row ->
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Each platform in the row becomes one equally weighted button.
            for (platformDetails in row) {
                val platformId = platformDetails.platform.id
                // If a platform has no entry in platformFocusRequesters, this is null. That null
                // is then both stored in pendingFocusReturn and passed as the button's requester.
                val buttonFocusRequest = platformFocusRequesters[platformId]
                // The click stores this button's requester and then sets showScrapeDialog to the
                // platform id, which chooses the platform for the dialog. The button is disabled
                // during a run. Its focus label comes from scrapingPlatformNodeId for the id.
                SettingsOutlinedActionButton(
                    text = platformDetails.platform.displayName,
                    onClick = {
                        pendingFocusReturn.value = buttonFocusRequest
                        showScrapeDialog.value = platformId
                    },
                    soundManager = soundManager,
                    modifier = Modifier.weight(1f),
                    enabled = !scrapingInProgress,
                    icon = Icons.Default.Search,
                    contentDescription = stringResource(R.string.scraping_search_icon),
                    focusLabel = scrapingPlatformNodeId(platformId),
                    requester = buttonFocusRequest,
                )
            }
            // Pad incomplete rows so buttons keep the same width
            val diff = 3 - row.size
            // diff is 0, 1 or 2. A last row with one platform gets two spacers, so that button
            // keeps one third of the width instead of stretching across the row.
            for (i in 0 until diff) {
                // The spacer has the same 1f weight as a button, so each empty slot takes the
                // width of one button.
                Spacer(modifier = Modifier.weight(1f))
            }
        }
    }
}
