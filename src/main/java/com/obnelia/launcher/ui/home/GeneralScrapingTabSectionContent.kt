/*
 * Places the batch-scraping controls inside a settings section card. The card's title and
 * description come from string resources resolved during composition. The card fills the available
 * width and carries bringIntoViewOnChildFocus, applied after fillMaxWidth in the modifier chain.
 * Nothing is computed or filtered here: provider configuration, progress, phase name, platform
 * list and focus requesters reach the column content exactly as received, so any change to what
 * the batch controls show belongs in that content or in the caller.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource

import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.domain.usecase.ScrapeCollectionUseCase
import com.obnelia.launcher.ui.home.settings.SettingsSectionCard
import com.obnelia.launcher.ui.modifiers.bringIntoViewOnChildFocus

/**
 * Wraps the batch-scraping controls in a settings card and forwards every argument unchanged to
 * GeneralScrapingTabColumnContent. The MutableState parameters are passed as holders, not values.
 * Writes made inside the batch content, such as setting showScrapeDialog or pendingFocusReturn,
 * therefore land in the caller's state.
 */
@Suppress("ktlint:standard:function-naming")
@Composable
internal fun LazyItemScope.GeneralScrapingTabSectionContent(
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
    showScrapeDialog: MutableState<String?>
) {
    // The content lambda reads the parameters directly, so recomposing this function with new
    // progress, a new phase name or a new platform list passes the fresh values to the column
    // content. The caller owns the MutableState holders and FocusRequester objects, so their
    // values do not depend on this card's own composition.
    SettingsSectionCard(
        title = stringResource(R.string.scraping_batch_title),
        description = stringResource(R.string.scraping_batch_description),
        modifier = Modifier.fillMaxWidth().bringIntoViewOnChildFocus(),
        content = {
            GeneralScrapingTabColumnContent(
                hasAnyProvider = hasAnyProvider,
                scrapingProgress = scrapingProgress,
                scrapingInProgress = scrapingInProgress,
                firstFocusModifier = firstFocusModifier,
                onStopScraping = onStopScraping,
                soundManager = soundManager,
                scrapeAllFocusRequester = scrapeAllFocusRequester,
                platforms = platforms,
                providerEnabled = providerEnabled,
                steamGridDbApiKey = steamGridDbApiKey,
                screenScraperUsername = screenScraperUsername,
                scrapingPhaseName = scrapingPhaseName,
                pendingFocusReturn = pendingFocusReturn,
                showScrapeAllDialog = showScrapeAllDialog,
                platformFocusRequesters = platformFocusRequesters,
                showScrapeDialog = showScrapeDialog
            )
        }
    )
}
