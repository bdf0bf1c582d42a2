package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.R
import com.obnelia.launcher.domain.usecase.ScrapeGameUseCase
import com.obnelia.launcher.events.DataEvent
import com.obnelia.launcher.events.GameUpdateType
import com.obnelia.launcher.ui.home.gameoptions.GameOptionsUiState
import kotlinx.coroutines.flow.update

/**
 * Scrape this game for metadata through [ScrapeGameUseCase.scrapeWithProviders].
 *
 * The CRC32 is computed here first (when ScreenScraper is enabled and no CRC is cached yet)
 * and passed along to the use case.
 */
internal suspend fun GameOptionsViewModel.scrapeMetadataAndNotify(optionsState: GameOptionsUiState) {
    // Gate CRC computation on whether ScreenScraper is enabled. This call reads the
    // ROM file to compute a CRC32, so skip it entirely when the service is off.
    val screenScraperEnabled = scrapingSettingsRepository.isServiceEnabled("screenscraper")
    var crc32 = optionsState.game.romCrc32
    // A cached CRC is reused as is; when none is cached and ScreenScraper is off, crc32 stays null
    // for the use case.
    if (crc32 == null && screenScraperEnabled) {
        crc32 = romRepository.computeAndCacheCrc32(
            optionsState.game.id,
            optionsState.game.platformId,
            optionsState.game.romUri,
            optionsState.game.romFileSize
        )
    }

    val platform = platformRepository.getPlatformById(optionsState.game.platformId)

    val downloadCover = resolvePlatformCoverWindow.forPlatformId(optionsState.game.platformId).toFloat()
    // Only the last media flag is set, and metadata is scraped even when the setting is off.
    val result = scrapeGameUseCase.scrapeWithProviders(
        romId = optionsState.game.id,
        platformId = optionsState.game.platformId,
        platformInternalName = optionsState.game.platformInternalName,
        romFilename = optionsState.game.romFileName,
        displayName = optionsState.game.displayName,
        customName = optionsState.game.customName,
        romFileSize = optionsState.game.romFileSize,
        romCrc32 = crc32,
        aspectRatio = downloadCover,
        forceMetadata = true,
        mediaTypesToScrape = ScrapeGameUseCase.MediaTypesToScrape(
            false,
            false,
            false,
            false,
            false,
            true
        ),
        screenScraperSystemId = platform?.screenScraperSystemId
    )

    // Only Success reaches the metadata event below; NoResults and Error record a scrapeError and
    // return, and Disabled returns silently.
    when (result) {
        is ScrapeGameUseCase.ScrapeResult.Success -> {
            reloadGameDetails()
        }

        is ScrapeGameUseCase.ScrapeResult.NoResults -> {
            // If the options state is null, it stays null and the error is dropped.
            _gameOptionsState.update {
                it?.copy(metadataScrapeError = string(R.string.game_options_error_metadata_not_found))
            }
            return
        }

        is ScrapeGameUseCase.ScrapeResult.Error -> {
            // A null or blank message falls back to the generic scrape-failed string.
            val detail = result.message
                ?.takeIf { it.isNotBlank() }
                ?: string(R.string.game_options_error_scrape_failed)
            _gameOptionsState.update {
                it?.copy(metadataScrapeError = detail)
            }
            return
        }

        is ScrapeGameUseCase.ScrapeResult.Disabled -> return
    }

    // Notify UI about metadata change
    appEventBus.tryEmitData(
        DataEvent.GameUpdated(
            romId = optionsState.game.id,
            platformId = optionsState.game.platformId,
            updateType = GameUpdateType.METADATA_CHANGED
        )
    )
}
