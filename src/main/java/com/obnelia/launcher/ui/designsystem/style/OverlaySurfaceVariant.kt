/*
 * Lists the overlay surface kinds; only LargePanel reports needing an opaque backing.
 */
package com.obnelia.launcher.ui.designsystem.style

enum class OverlaySurfaceVariant {
    Standard,
    Glass,
    LargePanel,
    Bare,
    ;

    val requiresOpaqueBacking: Boolean get() = this == LargePanel
}
