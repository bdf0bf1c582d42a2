/*
 * A no-op bounds callback that discards every rectangle it receives.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.ui.geometry.Rect

private data object IgnoredRect : (Rect) -> Unit {
    override fun invoke(rect: Rect) = Unit
}
