/*
 * Plain snapshot of one display's id, raw mode size and rotation.
 */
package com.obnelia.launcher.ui.home.slidelayout.editor

data class ScreenPanel(
    val displayId: Int,
    val physicalWidth: Int,
    val physicalHeight: Int,
    val rotation: Int
)
