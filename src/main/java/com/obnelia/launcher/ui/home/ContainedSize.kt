/*
 * Holds a width and a height as Floats; equality compares both values.
 */
package com.obnelia.launcher.ui.home

internal data class ContainedSize(
    val width: Float,
    val height: Float,
)
