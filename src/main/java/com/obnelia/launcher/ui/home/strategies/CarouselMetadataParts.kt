/*
 * Holds a description flag and a field row count, and showsRow is true only above zero rows.
 */
package com.obnelia.launcher.ui.home.strategies

data class CarouselMetadataParts(
    val showsDescription: Boolean,
    val fieldRows: Int,
) {
    val showsRow: Boolean get() = fieldRows > 0
}
