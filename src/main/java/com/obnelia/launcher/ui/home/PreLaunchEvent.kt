package com.obnelia.launcher.ui.home

/**
 * Événements de l'enchaînement pré-lancement, consommés par [nextPreLaunchPhase].
 */
sealed interface PreLaunchEvent {
    /** Le joueur confirme le lancement. [hasAnimation] / [hasVideo] : une animation / une vidéo est disponible. */
    data class Confirmed(
        val hasAnimation: Boolean,
        val hasVideo: Boolean,
    ) : PreLaunchEvent

    /** Fin de l'animation ; [hasVideo] indique si une vidéo doit suivre. */
    data class AnimationEnded(val hasVideo: Boolean) : PreLaunchEvent

    /**
     * Video playback ended. It acts only in the Video phase, where it moves to Launching;
     * elsewhere it is ignored.
     */
    data object VideoFinished : PreLaunchEvent

    /** Annulation du pré-lancement. */
    data object Cancelled : PreLaunchEvent
}
