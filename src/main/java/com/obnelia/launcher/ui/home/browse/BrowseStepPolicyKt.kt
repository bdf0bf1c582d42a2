/*
 * Maps D-pad key codes to step directions, and horizontal directions to screen and index signs.
 */
package com.obnelia.launcher.ui.home.browse

import android.view.KeyEvent

internal fun browseHorizontalDisplaySign(direction: BrowseStepDirection): Int? = when (direction) {
    BrowseStepDirection.Right -> 1
    BrowseStepDirection.Left -> -1
    BrowseStepDirection.Up, BrowseStepDirection.Down -> null
}

/**
 * The index delta is the screen sign, negated when reversed: Left gives -1 normally and +1
 * reversed, and vertical directions give null.
 */
internal fun browseHorizontalIndexDelta(direction: BrowseStepDirection, reversed: Boolean): Int? {
    val displaySign = browseHorizontalDisplaySign(direction) ?: return null
    return if (reversed) -displaySign else displaySign
}

/**
 * Keys other than the four D-pad arrows return null.
 */
internal fun browseStepDirection(keyCode: Int): BrowseStepDirection? = when (keyCode) {
    KeyEvent.KEYCODE_DPAD_UP -> BrowseStepDirection.Up
    KeyEvent.KEYCODE_DPAD_DOWN -> BrowseStepDirection.Down
    KeyEvent.KEYCODE_DPAD_LEFT -> BrowseStepDirection.Left
    KeyEvent.KEYCODE_DPAD_RIGHT -> BrowseStepDirection.Right
    else -> null
}
