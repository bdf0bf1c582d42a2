package com.obnelia.launcher.ui.home.scraping

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

/**
 * Classe qui encapsule le slot de contenu du shell.
 */
class ScrapeDialogShellContent(
    private val content: @Composable (() -> Unit) -> Unit,
    private val requestDismiss: () -> Unit,
) {
    /**
     * Rend le slot de contenu reel avec sa callback de dismiss.
     */
    @Composable
    operator fun BoxScope.invoke() {
        // Passing requestDismiss lets the slot close the dialog itself; the BoxScope receiver is
        // not forwarded.
        content.invoke(
            requestDismiss,
        )
    }
}
