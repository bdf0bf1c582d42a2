package com.obnelia.launcher.ui.home

import com.obnelia.launcher.R

/**
 * controls how game names are shown in the list layout
 *
 * there are two modes:
 * - Title: the game's title is shown as text
 * - LogoWheel: the games are shown as a wheel of logos
 */
enum class ListNameDisplay(val labelResId: Int) {
    Title(R.string.list_name_display_title),
    LogoWheel(R.string.list_name_display_logo_wheel);

    companion object {
        /**
         * A null name gives null, and an unmatched name gives null instead of valueOf's exception;
         * matching is case-sensitive.
         */
        fun fromName(name: String?): ListNameDisplay? =
            name?.runCatching { valueOf(this) }?.getOrNull()
    }
}
