package com.obnelia.launcher.ui.home.browse

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue

/**
 * Snapshot counter: each [bump] wakes whatever reads [seq].
 */
@Stable
internal class BrowseMotionWake {
    var seq by mutableIntStateOf(0)
        private set

    fun bump() {
        // Only the change matters; readers never interpret the number, and overflow still counts
        // as a change.
        seq++
    }
}
