package com.obnelia.launcher.ui.home.slidelayout.editor

import androidx.compose.runtime.Composable

/** Chip label for one strip entry; tapping it selects the element at [index]. */
@Composable
fun SlideCanvasElementLabel(
    entry: SlideStripEntry,
    style: EditorChipStyle,
    onStripTap: (Int) -> Unit,
    index: Int,
) {
    // The index is bound here, so the chip reports its position without knowing it.
    SlideCanvasElementChipLabel(label(entry), style.ringed) { onStripTap(index) }
}
