package com.obnelia.launcher.ui.home

/** Identifies an action-bar slot. */
private enum class ActionBarSlot { Left, Right, Center }
