package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.ui.home.platformoptions.PlatformMediaScrapeController
import com.obnelia.launcher.ui.home.platformoptions.PlatformMediaType

/**
 * PlatformOptionsViewModel-side host for [PlatformMediaScrapeController]. Persists the
 * bytes handed over by the controller through the view model.
 */
class PlatformMediaScrapeHost(
    private val viewModel: PlatformOptionsViewModel
) : PlatformMediaScrapeController.Host {
    /**
     * Persistence is delegated wholly to the view model; this host keeps no state and adds no
     * checks of its own.
     */
    override suspend fun persistBytes(
        bytes: ByteArray,
        mimeType: String?,
        mediaType: PlatformMediaType
    ) {
        viewModel.persistUploadedBytes(bytes, mimeType, mediaType)
    }
}
