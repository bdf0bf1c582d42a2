/*
 * Fixed list of fifteen kinds of change to a game entry; the enum only names them and carries no
 * data.
 */
package com.obnelia.launcher.events

enum class GameUpdateType {
    NAME_CHANGED,
    COVER_ART_CHANGED,
    OVERLAY_CHANGED,
    LOGO_CHANGED,
    SCREENSHOT_CHANGED,
    FANART_CHANGED,
    VIDEO_CHANGED,
    METADATA_CHANGED,
    HIDDEN,
    EMULATOR_CHANGED,
    BACKGROUND_MUSIC_CHANGED,
    FAVORITE_CHANGED,
    LAST_LAUNCHED,
    COLLECTION_MEMBERSHIP_CHANGED,
    DISPLAY_PREFERENCE_CHANGED
}
