package com.obnelia.launcher.ui.home.quickoptions

/** Footer button choices for quick options. */
enum class QuickOptionsFooter {
    Back,
    Save,
    None,
}
