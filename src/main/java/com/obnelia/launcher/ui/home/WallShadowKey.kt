/*
 * As a data class, two keys are equal only when all three flags match.
 */
package com.obnelia.launcher.ui.home

data class WallShadowKey(
    val platformPane: Boolean,
    val visible: Boolean,
    val cardPaintsArtwork: Boolean,
)
