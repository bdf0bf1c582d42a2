/*
 * A single-method callback, usable as a lambda, that reports outline geometry is available.
 */
package com.obnelia.launcher.ui.home

fun interface OutlineGeometryAvailableListener {
    fun onOutlineGeometryAvailable()
}
