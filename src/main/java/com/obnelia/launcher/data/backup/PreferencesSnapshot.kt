/*
 * Pairs a snapshot name with its ordered list of preference entries.
 */
package com.obnelia.launcher.data.backup

data class PreferencesSnapshot(
    val name: String,
    val entries: List<PreferenceEntry>
)
