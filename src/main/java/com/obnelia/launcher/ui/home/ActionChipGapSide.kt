package com.obnelia.launcher.ui.home

/**
 * Which side of an action chip a gap sits on.
 */
internal enum class ActionChipGapSide { End, Start }
