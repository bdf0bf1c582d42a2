package com.obnelia.launcher.ui.home.browse

/** A warm request for one asset family at one list index. */
internal data class PaneWarmRequest(
    val index: Int,
    val family: PaneWarmFamily,
)
