package com.obnelia.launcher.ui.home.quickoptions

/** Row presentation variants. */
enum class QuickOptionRowLayout {
    Standard,
    TwoLine,
}
