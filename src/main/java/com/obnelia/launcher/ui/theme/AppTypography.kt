/*
 * Turns an AppFont into a Compose FontFamily and builds a Material 3 Typography from it. Built-in
 * fonts map to platform families or bundled font resources. Custom fonts are read from one fixed
 * file in the app cache, which cacheCustomFont must first fill from the user's content uri; if
 * that file is missing or fails to load, the default family is used. The typography builder copies
 * every default style with the chosen family and an optional size scale.
 */
package com.obnelia.launcher.ui.theme

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.compose.material3.Typography
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp
import com.obnelia.launcher.R
import java.io.File

/** Create a [FontFamily] for the given [AppFont] using bundled font assets. */
fun fontFamilyFor(
    font: AppFont,
    context: Context,
): FontFamily = when (font) {
    AppFont.System -> FontFamily.Default
    AppFont.Serif -> FontFamily.Serif
    AppFont.Monospace -> FontFamily.Monospace
    AppFont.Pixel -> FontFamily(Font(R.font.press_start_2p))
    AppFont.Retro -> FontFamily(Font(R.font.vt323))
    AppFont.Arcade -> FontFamily(Font(R.font.silkscreen))
    is AppFont.Custom -> loadCustomFontFromCache(context)
}

/** Create a [Typography] with the given [FontFamily] applied to all default styles. */
fun typographyWithFontFamily(
    fontFamily: FontFamily,
    fontSizeScale: Float = 1f,
): Typography {
    // Starting from the Material 3 defaults keeps each style's weight and spacing; only the
    // family, size and line height change.
    val defaults = Typography()
    return Typography(
        displayLarge = defaults.displayLarge.applyFont(fontFamily, fontSizeScale),
        displayMedium = defaults.displayMedium.applyFont(fontFamily, fontSizeScale),
        displaySmall = defaults.displaySmall.applyFont(fontFamily, fontSizeScale),
        headlineLarge = defaults.headlineLarge.applyFont(fontFamily, fontSizeScale),
        headlineMedium = defaults.headlineMedium.applyFont(fontFamily, fontSizeScale),
        headlineSmall = defaults.headlineSmall.applyFont(fontFamily, fontSizeScale),
        titleLarge = defaults.titleLarge.applyFont(fontFamily, fontSizeScale),
        titleMedium = defaults.titleMedium.applyFont(fontFamily, fontSizeScale),
        titleSmall = defaults.titleSmall.applyFont(fontFamily, fontSizeScale),
        bodyLarge = defaults.bodyLarge.applyFont(fontFamily, fontSizeScale),
        bodyMedium = defaults.bodyMedium.applyFont(fontFamily, fontSizeScale),
        bodySmall = defaults.bodySmall.applyFont(fontFamily, fontSizeScale),
        labelLarge = defaults.labelLarge.applyFont(fontFamily, fontSizeScale),
        labelMedium = defaults.labelMedium.applyFont(fontFamily, fontSizeScale),
        labelSmall = defaults.labelSmall.applyFont(fontFamily, fontSizeScale),
    )
}

/**
 * With a scale of 1f the original units are kept unchanged; otherwise both values are multiplied,
 * e.g. a 57 sp size at 0.85 becomes 48.45 sp.
 */
private fun androidx.compose.ui.text.TextStyle.applyFont(
    family: FontFamily,
    scale: Float,
) = copy(
    fontFamily = family,
    fontSize = if (scale != 1f) (fontSize.value * scale).sp else fontSize,
    lineHeight = if (scale != 1f) (lineHeight.value * scale).sp else lineHeight,
)

/**
 * One shared name means each newly cached custom font replaces the previous one.
 */
private const val CUSTOM_FONT_CACHE_FILE = "custom_font.ttf"

private const val TAG = "AppTypography"

/**
 * Copy a content:// URI to the app cache so it can be loaded as a Font.
 * Returns `true` on success, `false` on failure.
 */
fun cacheCustomFont(
    uriString: String,
    context: Context,
): Boolean = try {
    val uri = Uri.parse(uriString)
    val cacheFile = File(context.cacheDir, CUSTOM_FONT_CACHE_FILE)
    context.contentResolver.openInputStream(uri)?.use { input ->
        cacheFile.outputStream().use { output -> input.copyTo(output) }
    }
    true
} catch (e: Exception) {
    Log.w(TAG, "Failed to cache custom font", e)
    false
}

@Suppress("SwallowedException")
private fun loadCustomFontFromCache(context: Context): FontFamily = try {
    val cacheFile = File(context.cacheDir, CUSTOM_FONT_CACHE_FILE)
    // The file can be absent if nothing was cached yet or the cache was cleared, so this check
    // falls back to the default family.
    if (cacheFile.exists()) {
        FontFamily(Font(cacheFile))
    } else {
        Log.w(TAG, "Custom font cache file not found, falling back to default")
        FontFamily.Default
    }
} catch (e: Exception) {
    // An exception raised while building the font also falls back to the default family, so
    // callers always get a usable family.
    Log.w(TAG, "Failed to load custom font from cache, falling back to default", e)
    FontFamily.Default
}
