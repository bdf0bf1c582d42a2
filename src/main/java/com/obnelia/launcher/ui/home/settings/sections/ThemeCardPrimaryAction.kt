package com.obnelia.launcher.ui.home.settings.sections

/** The primary action a card's main button performs. */
internal enum class ThemeCardPrimaryAction { DETAILS }
