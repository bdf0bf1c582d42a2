package com.obnelia.launcher.ui.home.settings.sections

/** Status badge shown on a theme card. */
internal enum class ThemeCardBadge { IN_USE, UPDATE, INSTALLED, INSTALL, INCOMPATIBLE }
