package com.obnelia.launcher.ui.home.scraping

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Classe qui neutralise l'interaction sur le contenu du dialogue.
 * Elle sert a consommer les taps sans declencher d'action.
 */
object ScrapeDialogShellNoOpTapHandler {
    suspend fun PointerInputScope.invoke() {
        // Taps are consumed here so they never reach the outer handler, and tapping the content
        // therefore never closes the dialog.
        detectTapGestures(
            onTap = {
                // On consomme le tap sans rien faire.
            },
        )
    }
}
