/*
 * Marks a theme as absent, installed, or installed with an update available.
 */
package com.obnelia.launcher.data.themes

enum class ThemeInstallState { NOT_INSTALLED, INSTALLED, UPDATE_AVAILABLE }
