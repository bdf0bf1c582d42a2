/*
 * Identifies an app or shortcut target by keys and display name.
 */
package com.obnelia.launcher.data.repositories

data class AndroidAppIconCoverTarget(
    val selectionKey: String,
    val packageName: String,
    val shortcutId: String? = null,
    val displayName: String,
)
