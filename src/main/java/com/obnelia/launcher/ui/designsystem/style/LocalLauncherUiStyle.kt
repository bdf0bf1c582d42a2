/*
 * Maps an AccentStyle to a LauncherUiStyle and provides it, the accent and component tokens to a
 * subtree through composition locals. ProvideDarkStyleSurface forwards ForceDark to
 * ProvideStyleSurfaceMode.
 */
package com.obnelia.launcher.ui.designsystem.style

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf

import com.obnelia.launcher.ui.theme.AccentStyle
import com.obnelia.launcher.ui.theme.LocalAccentStyle

/**
 * Classic is read wherever no ProvideLauncherUiStyle encloses the caller; being static, a new
 * value recomposes the whole provided subtree rather than tracking readers.
 */
val LocalLauncherUiStyle = staticCompositionLocalOf<LauncherUiStyle> { ClassicLauncherUiStyle }

@Composable
fun ProvideLauncherUiStyle(
    accentStyle: AccentStyle,
    content: @Composable () -> Unit,
) {
    CompositionLocalProvider(
        LocalAccentStyle provides accentStyle,
        LocalLauncherUiStyle provides launcherUiStyleFor(accentStyle),
        // The component token set follows the same accent style.
        LocalLauncherComponents provides launcherComponentsFor(accentStyle),
        content = content,
    )
}

fun launcherUiStyleFor(accentStyle: AccentStyle): LauncherUiStyle {
    // This exhaustive when has no else branch, so adding an AccentStyle entry stops compiling here
    // until it is mapped.
    return when (accentStyle) {
        AccentStyle.Retro -> RetroLauncherUiStyle
        AccentStyle.Classic -> ClassicLauncherUiStyle
    }
}

/**
 * Forces dark text surfaces for a subtree, independent of the active background luminance.
 */
@Composable
fun ProvideDarkStyleSurface(content: @Composable () -> Unit) {
    ProvideStyleSurfaceMode(StyleSurfaceMode.ForceDark, content)
}
