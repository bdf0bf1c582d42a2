package com.obnelia.launcher.ui.home.quickoptions

/** Color role for a Quick Options control. */
enum class QuickOptionAccent { Primary, Secondary, Tertiary }
