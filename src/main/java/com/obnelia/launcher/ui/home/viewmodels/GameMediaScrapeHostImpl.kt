/*
 * Forwards scrape download-and-persist requests from the scrape controller to the view model's
 * media controller, picking the call by media type.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.ui.home.gameoptions.MediaPickerType
import com.obnelia.launcher.ui.home.gameoptions.mediascrape.GameMediaScrapeController

/** Narrow host for [GameMediaScrapeController]: only download + persist slice of media. */
internal class GameMediaScrapeHostImpl(private val model: GameOptionsViewModel) :
    GameMediaScrapeController.Host {
    override suspend fun downloadAndPersist(
        mediaType: MediaPickerType,
        url: String,
        providerName: String
    ): Boolean {
        // Covers use their own call, and every other picker type is passed through with its type.
        return if (mediaType == MediaPickerType.COVER) {
            model.mediaController.downloadAndPersistCoverForScrape(url, providerName)
        } else {
            model.mediaController.downloadAndPersistMediaForScrape(mediaType, url, providerName)
        }
    }
}
