@file:JvmName("ListPaneWidthKt")

package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.panemedia.paneHasEnabledMedia

/**
 * Whether the side pane carries media: a poster ([showCoverArt]), a video or static screenshot
 * ([showScreenshotVideo]), or a clear logo ([showLogo]). With any of them on the configured
 * pane width is used; with all three off the rows revert to the even half.
 */
internal fun effectiveListPaneWidth(config: ListLayoutConfig): ListPaneWidth =
    if (paneHasEnabledMedia(config.showCoverArt, config.showScreenshotVideo, config.showLogo)) {
        config.paneWidth
    } else {
        // With no pane media enabled, a stored WidePane is overridden here and the row splits
        // evenly.
        ListPaneWidth.Half
    }
