/*
 * Lists five footer actions as plain enum constants that carry no data or behavior.
 */
package com.obnelia.launcher.ui.home.settings.sections

enum class ThemeFooterAction { IMPORT, REMOVE, EXPORT, BACK, DETAILS }
