package com.obnelia.launcher.ui.home.slidelayout.editor

import androidx.compose.runtime.State
import androidx.compose.ui.unit.Dp

/** Where the bar sits: its [offset], its [alpha], and the [dock] wall it hangs from. */
private class EditorBarPlacement(
    val offset: State<Dp>,
    val alpha: State<Float>,
    val dock: State<EditorBarDock>,
)
