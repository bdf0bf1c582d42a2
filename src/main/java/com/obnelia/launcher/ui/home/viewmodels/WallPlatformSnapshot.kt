/*
 * Builds the dual-screen wall info for a platform from its effective appearance, returning null
 * when either is missing. The platform takes on the display appearance first, then is converted
 * with a background URI chosen by resolveSyncBackgroundUri.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.domain.theme.AppearanceSource
import com.obnelia.launcher.domain.theme.EffectivePlatformAppearance
import com.obnelia.launcher.domain.theme.withDisplayAppearance
import com.obnelia.launcher.managers.DualScreenManager
import com.obnelia.launcher.ui.home.toDualScreenPlatformInfo

internal fun cachedWallPlatformInfo(
    platform: Platform?,
    appearance: EffectivePlatformAppearance?,
    useGlobalBackground: Boolean,
    globalBackgroundUri: String?
): DualScreenManager.PlatformInfo? {
    if (platform == null || appearance == null) return null
    // A themed background is passed only when its source is AppearanceSource.Theme; otherwise
    // themedBg is null and the global or manual background can apply.
    val resolvedBackgroundUri = resolveSyncBackgroundUri(
        themedBg = appearance.background
            .takeIf { it.source is AppearanceSource.Theme }
            ?.uri,
        useGlobal = useGlobalBackground,
        globalBg = globalBackgroundUri,
        manualBg = platform.backgroundImageUri
    )
    return platform.withDisplayAppearance(appearance).toDualScreenPlatformInfo(resolvedBackgroundUri)
}
