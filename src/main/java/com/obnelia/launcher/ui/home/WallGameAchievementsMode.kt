/*
 * Two modes for achievements: base set only, or all compatible sets.
 */
package com.obnelia.launcher.ui.home

enum class WallGameAchievementsMode {
    BaseSet,
    AllCompatibleSets,
}
