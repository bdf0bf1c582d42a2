/*
 * Settings backup payload, held as a list of preference snapshots.
 */
package com.obnelia.launcher.data.backup

data class BackupSettings(
    val preferences: List<PreferencesSnapshot>
)
