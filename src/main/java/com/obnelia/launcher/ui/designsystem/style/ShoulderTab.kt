package com.obnelia.launcher.ui.designsystem.style

/** Shoulder-pill tab with an optional count. */
data class ShoulderTab(val label: String, val count: Int? = null)
