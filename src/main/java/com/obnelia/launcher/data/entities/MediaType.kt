package com.obnelia.launcher.data.entities

/**
 * Kind of media asset (cover, screenshot, fanart, logo, etc.).
 */
enum class MediaType {
    /**
     * Ordinals follow declaration order, so reordering entries changes each entry's ordinal.
     */
    COVER,
    SCREENSHOT,
    FANART,
    LOGO,
    BACKGROUND,
    VIDEO,
}
