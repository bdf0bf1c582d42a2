package com.obnelia.launcher.ui.secondary

import com.obnelia.launcher.ui.home.slidelayout.editor.editorKeyFor

/**
 * Whether a key belongs to the live Wall Layout editor rather than to the secondary screen. With
 * the editor canvas on this screen every key the editor reads is its own; anywhere else only the
 * open-settings key is held, so settings cannot open over a running edit.
 */
internal fun secondaryKeyIsHeldByWallLayoutEditor(
    keyCode: Int,
    openSettingsKeyCode: Int,
    wallLayoutCanvasIsHere: Boolean,
): Boolean =
    keyCode == openSettingsKeyCode || (wallLayoutCanvasIsHere && editorKeyFor(keyCode) != null)
