/*
 * Result of resolvePlatformBackground. The URI is non-null only alongside the PlatformBackground
 * style.
 */
package com.obnelia.launcher.ui.home.background

internal data class ResolvedPlatformBackground(
    val style: BackgroundStyle,
    val platformBackgroundUri: String?
)
