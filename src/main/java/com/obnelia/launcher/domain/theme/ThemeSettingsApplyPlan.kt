/*
 * Holds the planned global writes and the dropped preset keys, both empty by default.
 */
package com.obnelia.launcher.domain.theme

data class ThemeSettingsApplyPlan(
    val globalWrites: List<GlobalWrite> = emptyList(),
    val dropped: List<DroppedPresetKey> = emptyList(),
)
