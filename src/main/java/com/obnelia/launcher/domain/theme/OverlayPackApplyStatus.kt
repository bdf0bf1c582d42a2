package com.obnelia.launcher.domain.theme

/** How far a pack is applied across the consoles it could style. */
data class OverlayPackApplyStatus(
    val matchingPlatformCount: Int,
    val linkedPlatformCount: Int,
) {
    /**
     * Order matters: 0 matching with 0 linked must read NO_MATCHING_PLATFORMS, not FULLY_APPLIED.
     * For example, 1 of 3 linked is PARTIALLY_APPLIED.
     */
    val tier: Tier = when {
        matchingPlatformCount == 0 -> Tier.NO_MATCHING_PLATFORMS
        linkedPlatformCount == 0 -> Tier.NOT_APPLIED
        linkedPlatformCount >= matchingPlatformCount -> Tier.FULLY_APPLIED
        else -> Tier.PARTIALLY_APPLIED
    }

    enum class Tier {
        /** The pack carries art for no installed console; nothing to assign. */
        NO_MATCHING_PLATFORMS,

        NOT_APPLIED,
        PARTIALLY_APPLIED,
        FULLY_APPLIED,
    }
}
