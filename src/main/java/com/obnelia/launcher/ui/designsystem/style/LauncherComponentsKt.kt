/*
 * Maps each accent style to its component set and exposes the active set to composables through a
 * composition local.
 */
@file:JvmName("LauncherComponentsKt")

package com.obnelia.launcher.ui.designsystem.style

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

import com.obnelia.launcher.ui.designsystem.style.classic.classicLauncherComponents
import com.obnelia.launcher.ui.designsystem.style.retro.retroLauncherComponents
import com.obnelia.launcher.ui.theme.AccentStyle

/**
 * This is a static local, so changing the provided value recomposes the whole providing subtree.
 * Where no provider exists, the classic set is used.
 */
val LocalLauncherComponents: ProvidableCompositionLocal<LauncherComponents> =
    staticCompositionLocalOf { classicLauncherComponents }

/**
 * The when is exhaustive, so adding an AccentStyle value fails to compile until it is mapped here.
 */
fun launcherComponentsFor(accentStyle: AccentStyle): LauncherComponents =
    when (accentStyle) {
        AccentStyle.Classic -> classicLauncherComponents
        AccentStyle.Retro -> retroLauncherComponents
    }
