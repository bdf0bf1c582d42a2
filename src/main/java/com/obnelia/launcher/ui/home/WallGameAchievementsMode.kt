package com.obnelia.launcher.ui.home

internal enum class WallGameAchievementsMode {
    BaseSet,
    AllCompatibleSets,
}
