package com.obnelia.launcher.ui.home.slidelayout

/** Where a zone's content sits within the zone box. */
enum class SlideAnchor { TopCenter, CenterStart, Center, CenterEnd, BottomCenter }
