/*
 * Pairs a platform's internal name with its effective appearance for export.
 */
package com.obnelia.launcher.domain.theme

data class ExportPlatform(val internalName: String, val appearance: EffectivePlatformAppearance)
