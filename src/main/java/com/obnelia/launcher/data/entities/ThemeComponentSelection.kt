package com.obnelia.launcher.data.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * ThemeComponentSelection - Which theme is selected for a component type
 */
@Entity(tableName = "theme_component_selections")
data class ThemeComponentSelection(
    @PrimaryKey
    val componentType: String,
    val themeId: String
)
