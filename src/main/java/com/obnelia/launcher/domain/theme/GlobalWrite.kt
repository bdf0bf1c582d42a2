package com.obnelia.launcher.domain.theme

/**
 * One resolved global-setting write. [value] is a tagged [PlannedValue] (not the raw parsed JSON)
 * so it can be committed with the correct setter.
 */
data class GlobalWrite(
    val setting: GlobalSetting,
    val value: PlannedValue,
)
