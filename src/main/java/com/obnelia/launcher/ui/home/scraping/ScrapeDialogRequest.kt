/*
 * Models the four scraping dialogs a caller can request, each carrying the callbacks the dialog
 * invokes. Two variants fetch scrape info through a suspend loader and return a chosen ScrapeMode;
 * the confirm variants only report acceptance.
 */
package com.obnelia.launcher.ui.home.scraping

import com.obnelia.launcher.ui.home.ScrapeMode
import com.obnelia.launcher.ui.home.viewmodels.PlatformScrapeInfo

/**
 * Sealed class representing all possible scraping dialog requests.
 */
sealed class ScrapeDialogRequest {
    /**
     * Declared on the base so a host can dismiss any request without checking its variant.
     */
    abstract val onDismiss: () -> Unit

    // Scrape mode selection
    data class AllPlatforms(
        val enabledMediaTypes: List<String>,
        val getAllPlatformsScrapeInfo: suspend () -> PlatformScrapeInfo?,
        val onStartScraping: (ScrapeMode) -> Unit,
        override val onDismiss: () -> Unit
    ) : ScrapeDialogRequest()

    /**
     * Scopes AllPlatforms to platformName; the suspend loader may yield null.
     */
    data class Platform(
        val platformName: String,
        val enabledMediaTypes: List<String>,
        val getPlatformScrapeInfo: suspend () -> PlatformScrapeInfo?,
        val onStartScraping: (ScrapeMode) -> Unit,
        override val onDismiss: () -> Unit
    ) : ScrapeDialogRequest()

    // Simple confirmation mode
    data class AllPlatformsConfirm(
        val enabledMediaTypes: List<String>,
        val onConfirm: () -> Unit,
        override val onDismiss: () -> Unit
    ) : ScrapeDialogRequest()

    /**
     * Carries no ScrapeMode, so onConfirm takes no arguments.
     */
    data class PlatformConfirm(
        val platformName: String,
        val enabledMediaTypes: List<String>,
        val onConfirm: () -> Unit,
        override val onDismiss: () -> Unit
    ) : ScrapeDialogRequest()
}
