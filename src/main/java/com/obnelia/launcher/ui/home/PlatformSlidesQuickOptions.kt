package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.slidelayout.SlideLayoutOverrideStatus
import com.obnelia.launcher.ui.home.slidelayout.SlidePreviewAreaMode

/**
 * État affiché et actions du panneau d'options rapides de platform-slides.
 */
internal data class PlatformSlidesQuickOptions(
    /** État du fichier de layout de la plateforme. */
    val overrideStatus: SlideLayoutOverrideStatus,
    /** La suppression du fichier de layout est armée. */
    val removeLayoutArmed: Boolean,
    val foreground: PlatformCardForeground,
    val previewMode: SlidePreviewAreaMode,
    val showGameCount: Boolean,
    /** Bouton aléatoire affiché. */
    val showRandomButton: Boolean,
    /** Fond de la diapo affiché. */
    val showBackground: Boolean,
    val onForegroundChanged: (PlatformCardForeground) -> Unit,
    val onPreviewModeChanged: (SlidePreviewAreaMode) -> Unit,
    val onShowGameCountChanged: (Boolean) -> Unit,
    val onShowRandomButtonChanged: (Boolean) -> Unit,
    /** Bascule l'affichage du fond de la diapo. */
    val onShowBackgroundChanged: (Boolean) -> Unit,
    /** Ouvre l'éditeur de layout. */
    val onEditLayout: () -> Unit,
    /** Supprime le fichier de layout. */
    val onRemoveLayoutFile: () -> Unit,
)
