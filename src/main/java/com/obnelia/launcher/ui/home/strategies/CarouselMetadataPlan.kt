/*
 * Records whether metadata row space is reserved and whether content is drawn in it.
 */
package com.obnelia.launcher.ui.home.strategies

data class CarouselMetadataPlan(
    val reservesRow: Boolean,
    val drawsRow: Boolean,
)
