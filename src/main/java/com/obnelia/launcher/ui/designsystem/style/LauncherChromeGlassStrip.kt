package com.obnelia.launcher.ui.designsystem.style

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext

import com.obnelia.launcher.ui.designsystem.style.glass.ChromeGlassStrip
import com.obnelia.launcher.ui.designsystem.style.glass.GlassNoiseTextures
import com.obnelia.launcher.ui.designsystem.style.glass.GlassRenderEffect
import com.obnelia.launcher.ui.designsystem.style.glass.LocalChromeGlassStrip
import com.obnelia.launcher.ui.designsystem.style.glass.chromeGlassStrip
import com.obnelia.launcher.ui.home.background.LocalContentHazeZIndex
import com.obnelia.launcher.ui.home.background.LocalHazeState

import dev.chrisbanes.haze.HazeStyle

/**
 * Host-owned chrome glass strip. Reads the substitutable [LauncherComponents]
 * slot directly.
 */
@Composable
public fun LauncherChromeGlassStrip(
    role: ChromeSurfaceRole,
    selected: Boolean = false,
    content: @Composable (Modifier) -> Unit,
) {
    LocalLauncherComponents.current.ChromeGlassStrip(role, selected, content)
}

/**
 * Default host for a [ChromeGlassStrip]. Provided once at the chrome level so
 * the strip is shared instead of being reconstructed per tab.
 *
 * Gated on [GlassRenderEffect.canShareGlassPass]: when the shared pass is not
 * available, the content is rendered without the blur-strip body.
 */
@Composable
public fun ChromeGlassStripHost(
    hazeStyle: HazeStyle,
    content: @Composable (Modifier) -> Unit,
) {
    val hazeState = LocalHazeState.current
    // Skip the blur body when its source is missing (no HazeState) OR when the
    // shared chrome pass is not available.
    if (hazeState == null || !sharedPassAvailable(hazeStyle)) {
        // The fallback still renders the content, with a bare Modifier and no strip modifier.
        content(Modifier)
        return
    }
    val resources = LocalContext.current.resources
    val zIndex = LocalContentHazeZIndex.current
    // The strip is rebuilt only when the style, resources or z-index change; otherwise every
    // recomposition reuses one instance.
    val strip =
        remember(hazeStyle, resources, zIndex) {
            ChromeGlassStrip(
                style = hazeStyle,
                noiseTexture = { tint -> GlassNoiseTextures.get(resources, tint) },
                contentZIndex = zIndex,
            )
        }
    // Descendants receive the same instance that the modifier draws with, so one strip is shared
    // rather than rebuilt per tab.
    CompositionLocalProvider(LocalChromeGlassStrip provides strip) {
        content(Modifier.chromeGlassStrip(strip, hazeState))
    }
}

// A reduced blur input scale (< 1) collapses the shared chrome pass.
private fun sharedPassAvailable(hazeStyle: HazeStyle): Boolean {
    // This check runs before canShareGlassPass, so any scale below 1 (for example 0.5) turns
    // sharing off whatever the style.
    if (GlassBlurQuality.inputScale < 1f) {
        return false
    }
    return GlassRenderEffect.canShareGlassPass(hazeStyle)
}
