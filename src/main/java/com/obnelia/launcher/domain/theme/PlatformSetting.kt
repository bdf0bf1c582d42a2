/*
 * Maps each per-platform setting to its authored key string, with a reverse lookup from key to
 * setting.
 */
package com.obnelia.launcher.domain.theme

enum class PlatformSetting(val authoredKey: String) {
    GameViewMode("gameViewMode"),
    GridDetailPaneMode("gridDetailPaneMode"),
    GridCardSize("gridCardSizeDp"),
    ListCoverSide("listCoverSide"),
    ListNameDisplay("listNameDisplay");

    companion object {
        private val byKey = entries.associateBy { it.authoredKey }
        /**
         * Returns null for any key not listed above.
         */
        fun fromAuthoredKey(key: String): PlatformSetting? = byKey[key]
    }
}
