package com.obnelia.launcher.ui.home.strategies

/**
 * Separate visibility and transition intents for the carousel outline.
 */
internal data class CarouselOutlinePresentation(
    val visible: Boolean,
    val animated: Boolean,
)
