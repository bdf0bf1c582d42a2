package com.obnelia.launcher.ui.home.quickoptions

/** Callbacks for the quick-options draft actions. */
data class QuickOptionsDraftCallbacks(
    val onSaveForAllPlatforms: () -> Unit = {},
    val onSaveForPlatform: () -> Unit = {},
    val onResetOverride: () -> Unit = {},
    val onOpenPlatformAppearance: (() -> Unit)? = null,
)
