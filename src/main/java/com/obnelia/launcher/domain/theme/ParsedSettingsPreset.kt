/*
 * Holds preset values as one global map plus one map per platform key, both empty by default.
 */
package com.obnelia.launcher.domain.theme

data class ParsedSettingsPreset(
    val global: Map<String, PresetRawValue> = emptyMap(),
    val platforms: Map<String, Map<String, PresetRawValue>> = emptyMap(),
)
