/*
 * Three fixed action kinds, whose ordinals follow declaration order: Swap, WallSettings,
 * MirrorFreeze.
 */
package com.obnelia.launcher.ui.secondary

internal enum class SecondaryLeftActionKind {
    Swap,
    WallSettings,
    MirrorFreeze,
}
