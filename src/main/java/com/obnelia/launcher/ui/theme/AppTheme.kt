/*
 * Enumerates the four theme modes a user can choose.
 */
package com.obnelia.launcher.ui.theme

enum class AppTheme { System, Light, Dark, Oled }
