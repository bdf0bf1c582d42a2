package com.obnelia.launcher.ui.home.slidelayout.editor

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable

import com.obnelia.launcher.ui.home.slidelayout.SlideCanvasDocument
import com.obnelia.launcher.ui.home.slidelayout.SlideCanvasMetrics
import com.obnelia.launcher.ui.home.slidelayout.SlideSurface

/**
 * The caller-owned configuration the editor host reads during a session.
 * The host reads it through a [androidx.compose.runtime.State], so it always sees the latest values.
 */
@Stable
class SlideLayoutEditorHostInputs(
    val defaultDocumentFor: (SlideSurface, SlideCanvasMetrics) -> SlideCanvasDocument,
    val onOpening: () -> Unit,
    val onFinished: () -> Unit,
    val wallPreview: @Composable () -> Unit,
    val wallSlideScreen: WallSlideScreen,
    val wallGamePreview: @Composable () -> Unit = {},
)
