/*
 * Render target that carouselMetadataSlot chooses from a plan and a style.
 */
package com.obnelia.launcher.ui.home.strategies

enum class CarouselMetadataSlot {
    Strip,
    PlainBlock,
    ReservedSpace,
    None,
}
