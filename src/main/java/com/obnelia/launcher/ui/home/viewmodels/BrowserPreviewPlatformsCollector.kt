/*
 * Rebuilds the view model's platform cache from each emitted platform list, keyed by platform id,
 * then asks the preview controller to load previews for those ids.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.data.models.PlatformWithDetails
import kotlinx.coroutines.flow.FlowCollector

internal class BrowserPreviewPlatformsCollector(private val viewModel: HomeViewModel) : FlowCollector<List<PlatformWithDetails>> {
    override suspend fun emit(value: List<PlatformWithDetails>) {
        // Clearing first drops platforms that are absent from this list, and a duplicate id keeps
        // its last entry.
        viewModel.platformInfoCache.clear()
        value.forEach { details ->
            viewModel.platformInfoCache[details.platform.id] = details.platform
        }
        viewModel.platformBrowserPreviewController.loadPreviewData(value.map { details -> details.platform.id })
    }
}
