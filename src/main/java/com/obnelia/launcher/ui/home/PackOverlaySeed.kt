/*
 * Holds pack and entry identity, names, image and optional mask URIs, and the overlay
 * configuration.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.domain.theme.OverlayConfig

internal data class PackOverlaySeed(
    val packId: String,
    val entryId: String,
    val packName: String,
    val displayName: String,
    val imageUri: String,
    val maskUri: String?,
    val config: OverlayConfig
)
