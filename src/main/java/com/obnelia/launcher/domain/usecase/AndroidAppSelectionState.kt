package com.obnelia.launcher.domain.usecase

import android.graphics.Bitmap

/**
 * UI-facing state for one Android-target candidate (installed app or shortcut).
 */
data class AndroidAppSelectionState(
    val selectionKey: String,
    val packageName: String,
    val appName: String,
    val icon: Bitmap?,
    val isEnabled: Boolean,
    val isAutoDetected: Boolean,
    val isShortcut: Boolean
)
