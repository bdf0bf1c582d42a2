package com.obnelia.launcher.ui.home.quickoptions

import com.obnelia.launcher.ui.home.SystemCollections

/**
 * Whether the Quick Options header's identity slot is pressable: never for collection views,
 * a missing platform or a system collection.
 */
internal fun quickOptionsHeaderIdentityIsPressable(
    activePlatformId: String?,
    isViewingCollection: Boolean,
): Boolean {
    // Collection views are checked first, so they are never pressable whatever the platform id.
    if (isViewingCollection) return false
    if (activePlatformId == null) return false
    return !SystemCollections.isSystemCollection(activePlatformId)
}

/**
 * Computes the focusable stops inside the Quick Options header. Opening the platform appearance
 * needs both [canOpenPlatformAppearance] and a non-blank platform name.
 */
internal fun quickOptionsHeaderStops(
    platformName: String?,
    hasExistingOverride: Boolean,
    canOpenPlatformAppearance: Boolean,
): QuickOptionsHeaderStops {
    // A blank platform name counts as missing.
    val targetName = platformName?.takeIf(String::isNotBlank)
    val canOpen = canOpenPlatformAppearance && targetName != null
    return QuickOptionsHeaderStops(
        identity = canOpen,
        reset = hasExistingOverride,
    )
}
