package com.obnelia.launcher.ui.home.panemedia

/** Media-bearing slots. */
private enum class PaneMediaSlot { Centerpiece, Cover, Logo }
