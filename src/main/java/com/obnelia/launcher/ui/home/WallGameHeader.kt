package com.obnelia.launcher.ui.home

/** How the top header renders. */
enum class WallGameHeader {
    CenteredLogo,
    ColumnLogo,
    TitleText,
    /**
     * The header is left out entirely in this mode.
     */
    Nothing,
}
