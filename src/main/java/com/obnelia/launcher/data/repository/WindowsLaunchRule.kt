/*
 * Describes a launch rule made of file extensions, preferred player names and a tag type.
 */
package com.obnelia.launcher.data.repository

data class WindowsLaunchRule(
    val extensions: List<String> = emptyList(),
    val preferredPlayers: List<String> = emptyList(),
    val tagType: TagType = TagType.NONE,
) {
    enum class TagType {
        NONE,
        STEAM_APP_ID,
        LOCAL_GAME_ID,
    }
}
