package com.obnelia.launcher.ui.home.settings

/** Side of a tab row on which a hint appears. */
internal enum class TabHintSide { Leading, Trailing }
