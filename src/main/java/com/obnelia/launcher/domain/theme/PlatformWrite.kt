package com.obnelia.launcher.domain.theme

/** A single planned per-platform setting write. */
data class PlatformWrite(
    val platformId: String,
    val setting: PlatformSetting,
    val value: PlannedValue
)
