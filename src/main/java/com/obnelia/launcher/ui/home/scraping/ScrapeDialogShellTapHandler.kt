package com.obnelia.launcher.ui.home.scraping

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Classe qui demande la fermeture du dialogue quand l'utilisateur tape sur la zone surveillee.
 */
class ScrapeDialogShellTapHandler(
    private val requestDismiss: () -> Unit,
) {
    suspend fun PointerInputScope.invoke() {
        // requestDismiss runs on every tap, so repeated taps may request dismissal more than once
        // while the dialog closes.
        detectTapGestures(
            onTap = {
                // Un simple tap demande la fermeture du dialogue.
                requestDismiss()
            },
        )
    }
}
