/*
 * Holds a platform id and component type pair, compared by value.
 */
package com.obnelia.launcher.data.entities

data class ThemePlatformOverride(val platformId: String, val componentType: String)
