package com.obnelia.launcher.ui.designsystem.style

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf

import com.obnelia.launcher.ui.home.background.LocalBackgroundLuminance

/** Surface-resolution override for launcher-owned UI subtrees. */
enum class StyleSurfaceMode {
    /** Use the surface luminance supplied by the enclosing background. */
    AdaptiveToBackground,

    /** Force dark text/surface resolution even when the background is light. */
    ForceDark,
}

/**
 * By default it is adaptive, so outside any provider the background luminance passes through
 * unchanged.
 */
val LocalStyleSurfaceMode = staticCompositionLocalOf { StyleSurfaceMode.AdaptiveToBackground }

// The base background luminance captured by the outermost StyleSurfaceMode remap. Unset outside any remap,
// in which case the ambient background luminance is used as the base.
private val LocalStyleBaseBackgroundLuminance = staticCompositionLocalOf<Float?> { null }

/**
 * Resolves the text-surface mode for a subtree. The provided background luminance always derives from the
 * captured base [LocalStyleBaseBackgroundLuminance] rather than the possibly already-remapped ambient value,
 * so nested remaps do not compound onto each other.
 */
@Composable
fun ProvideStyleSurfaceMode(mode: StyleSurfaceMode, content: @Composable () -> Unit) {
    // Use the captured base if an enclosing remap set one, otherwise the ambient luminance.
    val base = LocalStyleBaseBackgroundLuminance.current ?: LocalBackgroundLuminance.current
    // Base is provided again unchanged, so every nested remap sees the outermost captured
    // luminance. For example, an ambient 0.9 under ForceDark becomes 0, and an inner
    // AdaptiveToBackground restores 0.9, not 0.
    CompositionLocalProvider(
        LocalStyleSurfaceMode provides mode,
        LocalStyleBaseBackgroundLuminance provides base,
        LocalBackgroundLuminance provides resolvedBackgroundLuminanceFor(mode, base),
        content = content,
    )
}

/**
 * Null means no override. ForceDark pins luminance to 0, the darkest value.
 */
internal fun forcedBackgroundLuminanceFor(mode: StyleSurfaceMode): Float? = when (mode) {
    StyleSurfaceMode.AdaptiveToBackground -> null
    StyleSurfaceMode.ForceDark -> 0f
}

/**
 * Resolves the luminance a [mode] subtree provides given the [base] luminance:
 * [StyleSurfaceMode.AdaptiveToBackground] keeps [base]; [StyleSurfaceMode.ForceDark] forces a dark value.
 */
internal fun resolvedBackgroundLuminanceFor(mode: StyleSurfaceMode, base: Float): Float =
    forcedBackgroundLuminanceFor(mode) ?: base
