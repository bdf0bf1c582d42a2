/*
 * Picks the background style and URI for a platform. A global image overrides the platform's own
 * image only when the fallback is GlobalPlatformBackground, the global-for-all flag is on and a
 * global URI exists. Otherwise the platform's own URI wins, and the fallback applies only when
 * that URI is missing.
 */
@file:JvmName("PlatformBackgroundFallbackKt")

package com.obnelia.launcher.ui.home.background

internal fun resolvePlatformBackground(
    selectedPlatformBackgroundUri: String?,
    globalPlatformBackgroundUri: String?,
    useGlobalBackgroundForAll: Boolean,
    fallback: PlatformBackgroundFallback
): ResolvedPlatformBackground {
    // Blank URIs count as absent, so "  " falls through to the fallback.
    val selectedUri = selectedPlatformBackgroundUri?.takeIf { it.isNotBlank() }
    val globalUri = globalPlatformBackgroundUri?.takeIf { it.isNotBlank() }

    return when {
        fallback == PlatformBackgroundFallback.GlobalPlatformBackground &&
            useGlobalBackgroundForAll &&
            globalUri != null -> ResolvedPlatformBackground(
                style = BackgroundStyle.PlatformBackground,
                platformBackgroundUri = globalUri
            )

        selectedUri != null -> ResolvedPlatformBackground(
            style = BackgroundStyle.PlatformBackground,
            platformBackgroundUri = selectedUri
        )

        else -> when (fallback) {
            // This can yield PlatformBackground with a null URI when neither URI is set.
            PlatformBackgroundFallback.GlobalPlatformBackground -> ResolvedPlatformBackground(
                style = BackgroundStyle.PlatformBackground,
                platformBackgroundUri = globalUri
            )
            else -> ResolvedPlatformBackground(
                style = fallback.toBackgroundStyle(),
                platformBackgroundUri = null
            )
        }
    }
}
