/*
 * Pairs an exported settings preset with a list of dropped strings.
 */
package com.obnelia.launcher.data.themes

import com.obnelia.launcher.domain.theme.ExportSettingsPreset

data class ExportedSettings(
  val preset: ExportSettingsPreset,
  val dropped: List<String>,
)
