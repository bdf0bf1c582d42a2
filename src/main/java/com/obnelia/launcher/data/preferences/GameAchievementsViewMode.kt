/*
 * Lists the two layouts for showing a game's achievements: icons or list.
 */
package com.obnelia.launcher.data.preferences

enum class GameAchievementsViewMode {
    ICONS,
    LIST
}
