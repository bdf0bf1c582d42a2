package com.obnelia.launcher.ui.home.slidelayout.editor

import com.obnelia.launcher.ui.home.slidelayout.SlideSurface

/** Where the editor canvas draws, given the surface it edits and the second screen. */
fun slideEditorCanvasHost(
    surface: SlideSurface,
    wallHasOwnScreen: Boolean,
): SlideEditorCanvasHost {
    // Only a wall with its own screen draws on the second screen; everything else draws here.
    if (surface.isWall && wallHasOwnScreen) {
        return SlideEditorCanvasHost.SecondScreen
    }

    return SlideEditorCanvasHost.ThisScreen
}
