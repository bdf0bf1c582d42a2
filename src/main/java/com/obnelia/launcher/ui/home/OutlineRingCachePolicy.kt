/*
 * A two-valued setting that chooses when a ring cache is released or retained.
 */
package com.obnelia.launcher.ui.home

enum class OutlineRingCachePolicy {
    ReleaseWhenInactive,
    RetainWhileComposed,
}
