/*
 * Holds global and per-platform settings; isEmpty holds only when every map, global included, is
 * empty.
 */
package com.obnelia.launcher.domain.theme

data class ExportSettingsPreset(
    val global: Map<String, Any?>,
    val platforms: Map<String, Map<String, Any?>> = emptyMap(),
) { fun isEmpty() = global.isEmpty() && platforms.values.all { it.isEmpty() } }
