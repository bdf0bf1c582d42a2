/*
 * Pairs a platform's id and display name with whether it is enabled.
 */
package com.obnelia.launcher.data.models

data class ShortcutPlatformSelectionOption(
    val platformId: String,
    val platformDisplayName: String,
    val isEnabled: Boolean
)
