/*
 * Each result ORs its inputs, so any one true condition suspends the cover spin or pauses
 * background animations; idle suspension and browsing transitions count toward both.
 */
package com.obnelia.launcher.ui.home

internal fun computeSuspendCoverSpin(
    isCardFlipActive: Boolean,
    isGameOptionsOpen: Boolean,
    isIdleSuspended: Boolean,
    isBrowsingTransitionActive: Boolean,
): Boolean =
    isCardFlipActive || isGameOptionsOpen || isIdleSuspended || isBrowsingTransitionActive

internal fun computePauseBackgroundAnimations(
    isBackdropSuppressed: Boolean,
    isIdleSuspended: Boolean,
    isBrowsingTransitionActive: Boolean,
): Boolean =
    isBackdropSuppressed || isIdleSuspended || isBrowsingTransitionActive
