/*
 * Pairs a pane kind with optional platform and rom ids; equality compares all three.
 */
package com.obnelia.launcher.ui.home

data class WallPaneIdentity(
    val kind: Kind,
    val platformId: String? = null,
    val romId: String? = null,
) {
    enum class Kind {
        Game,
        Platform,
        Empty,
    }
}
