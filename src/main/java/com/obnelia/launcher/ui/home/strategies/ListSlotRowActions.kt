package com.obnelia.launcher.ui.home.strategies

import com.obnelia.launcher.ui.home.GameTile

/** Per-row intent callbacks for LIST-strategy slots. */
class ListSlotRowActions(
    val onActivate: (GameTile) -> Unit,
    val onPreSelect: (Int) -> Unit,
    val onLongPress: (GameTile) -> Unit,
)
