/*
 * A no-op callback that discards each card frame snapshot passed in.
 */
package com.obnelia.launcher.ui.home

private data object IgnoredSnapshot : (PlatformCardFrameSnapshot) -> Unit {
    override fun invoke(snapshot: PlatformCardFrameSnapshot) = Unit
}
