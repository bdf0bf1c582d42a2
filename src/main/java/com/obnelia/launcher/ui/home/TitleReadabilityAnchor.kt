/*
 * Edge a title scrim grows from; tells vertical and trailing-edge anchors apart.
 */
package com.obnelia.launcher.ui.home

enum class TitleReadabilityAnchor {
    Start,
    End,
    Top,
    Bottom,
    ;

    val isVertical: Boolean get() = this == Top || this == Bottom
    val atTrailingEdge: Boolean get() = this == End || this == Bottom
}
