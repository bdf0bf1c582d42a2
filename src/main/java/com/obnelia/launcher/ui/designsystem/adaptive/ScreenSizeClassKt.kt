@file:JvmName("ScreenSizeClassKt")

package com.obnelia.launcher.ui.designsystem.adaptive

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidedValue
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration

/**
 * Current [ScreenSizeClass]; `null` when no [ProvideScreenSizeClass] host is present.
 */
val LocalScreenSizeClass = compositionLocalOf<ScreenSizeClass?> { null }

/**
 * Classifies a screen of [widthDp] x [heightDp] by its diagonal.
 */
fun screenSizeClassFor(widthDp: Int, heightDp: Int): ScreenSizeClass = when {
    // Bounds are exclusive, so a diagonal of exactly 640dp is Medium. Example: 360x640 gives about
    // 734dp, Medium; 320x480 gives about 577dp, Compact.
    Math.hypot(widthDp.toDouble(), heightDp.toDouble()) < ScreenSizeClass.CompactMaxDiagonalDp -> ScreenSizeClass.Compact
    Math.hypot(widthDp.toDouble(), heightDp.toDouble()) < ScreenSizeClass.MediumMaxDiagonalDp -> ScreenSizeClass.Medium
    else -> ScreenSizeClass.Expanded
}

/** The [ScreenSizeClass] of the whole screen from a [Configuration] (orientation-aware). */
fun Configuration.screenSizeClass(): ScreenSizeClass =
    screenSizeClassFor(widthDp = screenWidthDp, heightDp = screenHeightDp)

/**
 * The provided [LocalScreenSizeClass], falling back to the one derived from `LocalConfiguration`
 * when no provider is present.
 */
@Composable
fun currentScreenSizeClass(): ScreenSizeClass = LocalScreenSizeClass.current
        ?: LocalConfiguration.current.screenSizeClass()

/**
 * Derives [LocalScreenSizeClass] from the current [Configuration] and provides it to [content].
 */
@Composable
fun ProvideScreenSizeClass(content: @Composable () -> Unit) =
    CompositionLocalProvider(
        value = providesScreenSizeClass(),
        content = content
    )

/** Provides an explicit [sizeClass] to [content] without reading the Configuration. */
@Composable
fun ProvideScreenSizeClass(
    sizeClass: ScreenSizeClass,
    content: @Composable () -> Unit
) = CompositionLocalProvider(
    value = LocalScreenSizeClass provides sizeClass,
    content = content
)

/**
 * Returns the value instead of providing it, so callers can pass it with other locals to one
 * provider.
 */
@Composable
fun providesScreenSizeClass(): ProvidedValue<ScreenSizeClass?> {
    val config = LocalConfiguration.current
    // Keyed on width and height alone because the class depends on nothing else; other
    // configuration changes reuse the cached value.
    val sizeClass = remember(config.screenWidthDp, config.screenHeightDp) {
        config.screenSizeClass()
    }

    return LocalScreenSizeClass provides sizeClass
}
