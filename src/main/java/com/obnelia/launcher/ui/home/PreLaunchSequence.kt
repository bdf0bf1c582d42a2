/*
 * Pure state machine with no side effects: Idle picks its first phase on confirmation, Animating
 * moves on or back to Idle, Video ends in Launching, and any other phase-event pair returns the
 * current phase unchanged.
 */
package com.obnelia.launcher.ui.home

/**
 * Machine à états du pré-lancement : renvoie la phase suivante, ou la phase
 * courante si l'événement ne s'y applique pas.
 */
fun nextPreLaunchPhase(
    current: PreLaunchPhase,
    event: PreLaunchEvent,
): PreLaunchPhase =
    when (event) {
        is PreLaunchEvent.Confirmed ->
            when (current) {
                PreLaunchPhase.Idle -> {
                    when {
                        // Animation outranks video: Confirmed(hasAnimation = true, hasVideo =
                        // true) yields Animating, and Video follows only through
                        // AnimationEnded(hasVideo = true).
                        event.hasAnimation -> PreLaunchPhase.Animating
                        event.hasVideo -> PreLaunchPhase.Video
                        else -> PreLaunchPhase.Launching
                    }
                }
                else -> {
                    // A repeated confirmation outside Idle is ignored, so it cannot restart the
                    // sequence.
                    current
                }
            }

        is PreLaunchEvent.AnimationEnded ->
            when (current) {
                PreLaunchPhase.Animating -> if (event.hasVideo) PreLaunchPhase.Video else PreLaunchPhase.Launching
                else -> current
            }

        // Cancellation only applies while Animating; during Video or Launching it changes nothing.
        PreLaunchEvent.Cancelled ->
            when (current) {
                PreLaunchPhase.Animating -> PreLaunchPhase.Idle
                else -> current
            }

        PreLaunchEvent.VideoFinished ->
            when (current) {
                PreLaunchPhase.Video -> PreLaunchPhase.Launching
                else -> current
            }
    }
