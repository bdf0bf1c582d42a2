/*
 * Bundles a platform id, a selection mode, an optional shortcut platform name and two callbacks.
 */
package com.obnelia.launcher.ui.home

data class AndroidAppSelectionRequest(
    val platformId: String,
    val mode: AndroidAppSelectionMode,
    val shortcutPlatformInternalName: String?,
    val onApplied: () -> Unit,
    val onClosed: () -> Unit,
)
