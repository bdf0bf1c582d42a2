/*
 * Groups the handlers for dismissing, editing and submitting a search, for reporting measured
 * sizes and for applying a chosen URL.
 */
package com.obnelia.launcher.ui.home.gameoptions.mediascrape

import com.obnelia.launcher.ui.home.gameoptions.MediaPickerType

interface GameMediaScrapeCallbacks {
    val onDismiss: () -> Unit
    val onSubmitSearchQuery: (String) -> Unit
    val onOpenSearchEditor: () -> Unit
    val onDismissSearchEditor: () -> Unit
    /**
     * The candidate is identified by its URL string.
     */
    val onCandidateMeasured: (candidateUrl: String, width: Int, height: Int) -> Unit
    val onApply: (sourceUrl: String, type: MediaPickerType) -> Unit
}
