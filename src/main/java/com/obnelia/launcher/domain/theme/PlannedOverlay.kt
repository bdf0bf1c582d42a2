/*
 * Bundles a required image path, an optional mask path and an OverlayConfig.
 */
package com.obnelia.launcher.domain.theme

data class PlannedOverlay(val imagePath: String, val maskPath: String?, val config: OverlayConfig)
