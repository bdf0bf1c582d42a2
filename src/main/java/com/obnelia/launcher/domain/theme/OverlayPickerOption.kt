package com.obnelia.launcher.domain.theme

/**
 * One concrete overlay a console can be linked to, in display form. The mask URI is optional.
 */
data class OverlayPickerOption(
    val packId: String,
    val packName: String,
    val entryId: String,
    val displayName: String,
    val imageUri: String,
    val maskUri: String?,
    val config: OverlayConfig,
)
