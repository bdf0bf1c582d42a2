package com.obnelia.launcher.ui.home

/** Identifies an action-bar slot. */
internal enum class ActionBarSlot { Left, Right, Center }
