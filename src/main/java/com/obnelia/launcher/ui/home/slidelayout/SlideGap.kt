package com.obnelia.launcher.ui.home.slidelayout

/** Authored gap setting. */
enum class SlideGap { Auto, None, Tight, Loose }
