package com.obnelia.launcher.ui.home.strategies

import androidx.compose.runtime.State

/** The live cover sweep: the sweep angle plus edge-wobble X/Y states. */
internal data class ListCoverSweep(
    val angleState: State<Float>?,
    val wobbleXState: State<Float>?,
    val wobbleYState: State<Float>?,
)
