/*
 * Four achievement shapes, visible only within this module because the enum is internal.
 */
package com.obnelia.launcher.ui.home

internal enum class WallAchievementsShape {
    ScoreOnly,
    Wide,
    Compact,
    Tall,
}
