package com.obnelia.launcher.navigation

/**
 * Single source of truth for all app navigation destinations.
 * Each object maps to a navigation route string.
 */
sealed class AppRoute(val route: String) {
    /**
     * Route strings must stay distinct, since each one identifies a navigation destination.
     */
    object Home : AppRoute("home")
    object Secondary : AppRoute("secondary")
    object Settings : AppRoute("settings")
}
