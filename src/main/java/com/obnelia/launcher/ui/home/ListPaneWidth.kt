package com.obnelia.launcher.ui.home

import com.obnelia.launcher.R

/**
 * How the list layout splits the row between the names column and the media pane.
 */
enum class ListPaneWidth(
    val labelResId: Int,
    /** Share of the row taken by the names column. */
    val namesWeight: Float,
    /** Share of the row taken by the media pane. */
    val paneWeight: Float,
) {
    /** Equal split between the names column and the media pane. */
    Half(R.string.list_pane_width_half, namesWeight = 0.5f, paneWeight = 0.5f),

    /** The names column takes 40% of the row, leaving the media pane 60%. */
    WidePane(R.string.list_pane_width_wide, namesWeight = 0.4f, paneWeight = 0.6f),
    /**
     * In every entry, namesWeight and paneWeight sum to 1.
     */
    ;

    companion object {
        /**
         * Null or unmatched names return null instead of throwing; the match is case-sensitive
         * against the constant name.
         */
        fun fromName(name: String?): ListPaneWidth? = name?.runCatching { valueOf(this) }?.getOrNull()
    }
}
