/*
 * An alpha at or below 0.01 counts as settled; 0.02 does not.
 */
package com.obnelia.launcher.ui.home

private suspend fun isAlphaSettled(alpha: Float): Boolean = alpha <= 0.01f
