/*
 * Metadata presentation, where Strip takes vertical padding and Plain takes none.
 */
package com.obnelia.launcher.ui.home.strategies

enum class CarouselMetadataStyle {
    Strip,
    Plain,
}
