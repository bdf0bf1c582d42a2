/*
 * Four fixed categories that an achievement can be tagged with.
 */
package com.obnelia.launcher.data.entities

enum class AchievementType {
    PROGRESSION, WIN_CONDITION, MISSABLE, STANDARD 
}
