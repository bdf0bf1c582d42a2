package com.obnelia.launcher.ui.home

import com.obnelia.launcher.R

/**
 * Screen side the list cover docks on.
 */
enum class ListCoverSide(val labelResId: Int) {
    /**
     * fromName matches these constant names exactly, so renaming one changes which names resolve.
     */
    Left(R.string.grid_detail_pane_mode_left),
    Right(R.string.grid_detail_pane_mode_right);

    companion object {
        /** Null/unknown name → null. */
        fun fromName(name: String?): ListCoverSide? =
            name?.let { runCatching { valueOf(it) }.getOrNull() }
    }
}
