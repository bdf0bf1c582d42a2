/*
 * The outcome of a remove press: arm the row, or confirm the removal.
 */
package com.obnelia.launcher.ui.home

internal enum class SlideLayoutRemoveRowPress { Arm, Apply }
