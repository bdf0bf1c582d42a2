package com.obnelia.launcher.ui.home.gameoptions

/** Side of the tab row a hint is shown on. */
enum class TabRowHintSide { Left, Right }
