/*
 * Bundles seven Compose State<Float> values so the card, games and grid animations of one
 * collection transition are passed around together.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.runtime.State

class CollectionTransitionAnimationValues(
    val cardProgress: State<Float>,
    val cardScale: State<Float>,
    val cardAlpha: State<Float>,
    val gamesScale: State<Float>,
    val gamesAlpha: State<Float>,
    val gridAlpha: State<Float>,
    val gridScale: State<Float>,
)
