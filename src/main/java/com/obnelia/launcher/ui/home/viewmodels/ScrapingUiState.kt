/*
 * Holds scraping state as read-only values whose defaults mean idle: not running, with no progress
 * event, error or phase name.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.domain.usecase.ScrapeCollectionUseCase

data class ScrapingUiState(
    val scrapingInProgress: Boolean = false,
    val scrapingProgress: ScrapeCollectionUseCase.ScrapingEvent? = null,
    val lastScrapeError: String? = null,
    val scrapingPhaseName: String? = null,
)
