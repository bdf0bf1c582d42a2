package com.obnelia.launcher.ui.home

import androidx.compose.runtime.mutableStateOf

/**
 * État des transitions d'entrée/sortie du mode platform-slides.
 */
class PlatformTransitionState {
    /**
     * Compose state, so composables reading isEntering or isExiting recompose when a transition
     * starts or ends.
     */
    private val isEnteringState = mutableStateOf(false)
    private val isExitingState = mutableStateOf(false)

    private fun setIsEntering(value: Boolean) {
        isEnteringState.value = value
    }

    val isEntering: Boolean
        get() = isEnteringState.value

    private fun setIsExiting(value: Boolean) {
        isExitingState.value = value
    }

    val isExiting: Boolean
        get() = isExitingState.value

    /**
     * Les jeux sont masqués au niveau [BrowsingLevel.Platforms] hors transition
     * d'entrée, ainsi que pendant toute la sortie. Pure fonction des deux flags
     * de transition.
     */
    fun shouldHideGames(
        enablePlatformBrowser: Boolean,
        browsingLevel: BrowsingLevel,
    ): Boolean =
        enablePlatformBrowser &&
            ((browsingLevel == BrowsingLevel.Platforms && !isEntering) || isExiting)

    /** Lance l'animation d'entrée. Annule une sortie si elle était en cours. */
    fun startEntering() {
        // Clearing the opposite flag first keeps entering and exiting mutually exclusive through
        // the start methods.
        if (isExiting) {
            setIsExiting(false)
        }
        // Writes only on change; repeated starts leave the state untouched.
        if (!isEntering) {
            setIsEntering(true)
        }
    }

    /** Lance l'animation de sortie. Annule l'entrée si elle était en cours. */
    fun startExiting() {
        if (isEntering) {
            setIsEntering(false)
        }
        if (!isExiting) {
            setIsExiting(true)
        }
    }

    /** Fin de l'animation d'entrée. */
    fun onEnterComplete() {
        // Unconditional, so a late completion is harmless when no entry is running.
        setIsEntering(false)
    }

    /** Fin de l'animation de sortie. */
    fun onExitComplete() {
        setIsExiting(false)
    }
}
