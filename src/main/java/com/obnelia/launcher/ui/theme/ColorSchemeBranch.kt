package com.obnelia.launcher.ui.theme

/** Color scheme branches that can be selected. */
enum class ColorSchemeBranch { Oled, Dynamic, Dark, Light }
