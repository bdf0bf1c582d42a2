package com.obnelia.launcher.ui.home

/**
 * Phases de l'enchaînement du lancement de jeu.
 */
enum class PreLaunchPhase {
    /**
     * Only Idle accepts Confirmed. No event leaves Launching.
     */
    Idle,
    Animating,
    Video,
    Launching,
}
