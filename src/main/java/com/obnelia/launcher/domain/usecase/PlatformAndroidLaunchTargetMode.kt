/*
 * Names three modes for Android launch targets; the enum carries no behavior of its own.
 */
package com.obnelia.launcher.domain.usecase

enum class PlatformAndroidLaunchTargetMode {
    AndroidPlatform,
    Manual,
    PlatformShortcutsOnly
}
