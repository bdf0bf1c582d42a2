package com.obnelia.launcher.ui.home

/**
 * A when over these two values needs no else branch.
 */
internal enum class OutlineRingCachePolicy {
    ReleaseWhenInactive,
    RetainWhileComposed,
}
