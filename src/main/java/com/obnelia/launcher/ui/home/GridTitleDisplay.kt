/*
 * Defines when grid cards show titles and scales title text with card size.
 */
package com.obnelia.launcher.ui.home

import kotlin.ranges.coerceIn

enum class GridTitleDisplay {
    Off,
    Focused;

    fun showsLabelOnCard(isActive: Boolean): Boolean = this == Focused && isActive

    companion object {
        fun fromName(name: String?): GridTitleDisplay? =
            name?.let { runCatching { valueOf(it) }.getOrNull() }
    }
}

const val GRID_TITLE_FONT_SIZE_MIN_SP = 9f
const val GRID_TITLE_FONT_SIZE_MAX_SP = 13f

fun gridTitleFontSizeSp(cardSizeDp: Float): Float {
    // Linear from 9sp at 80dp to 13sp at 160dp, clamped outside that range; a 120dp card gets t =
    // 0.5 and 11sp.
    val t = ((cardSizeDp - 80f) / 80f).coerceIn(0f, 1f)
    return GRID_TITLE_FONT_SIZE_MIN_SP + t * (GRID_TITLE_FONT_SIZE_MAX_SP - GRID_TITLE_FONT_SIZE_MIN_SP)
}
