package com.obnelia.launcher.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalContext
import com.obnelia.launcher.ui.designsystem.style.ChromeAppearancePolicy
import com.obnelia.launcher.ui.designsystem.style.LocalChromeAppearancePolicy
import com.obnelia.launcher.ui.designsystem.style.ProvideLauncherUiStyle

private val DarkColorScheme = darkColorScheme()
private val LightColorScheme = lightColorScheme()

/**
 * Only the background and surface pairs differ from the default dark scheme; every other role
 * keeps its defaults.
 */
private val OledColorScheme = darkColorScheme(
    background = Color.Black,
    onBackground = Color.White,
    surface = Color.Black,
    onSurface = Color.White,
)

/**
 * The app theme. The base color scheme follows [theme] (a [AccentStyle.Retro] style always
 * resolves to [AppTheme.Oled]):
 * - [AppTheme.System] follows the system light/dark setting,
 * - [AppTheme.Light] forces the light scheme,
 * - [AppTheme.Dark] forces the dark scheme,
 * - [AppTheme.Oled] forces a true-black background unless dynamic color applies.
 *
 * The accent colors follow [accent] over that base: [AppAccent.Dynamic] (default) leaves the
 * base scheme's accents untouched; the other accents (and [AppAccent.Custom]) override
 * `primary`/`secondary`/`tertiary` plus their `*Container` counterparts. When the accent is
 * dynamic, [dynamicColor] lets the wallpaper-based dynamic scheme apply (Android 12+); when
 * false, the plain light/dark scheme is used.
 *
 * [adaptChromeToBackground] and the resolved dark-theme flag are provided to the content via
 * [LocalChromeAppearancePolicy], and [accentStyle]'s launcher components through
 * [ProvideLauncherUiStyle].
 *
 * Fonts: the typography uses the family for [font], scaled by the font's own size scale
 * times [fontScale].
 */
@Composable
fun ObneLiaTheme(
    theme: AppTheme = AppTheme.System,
    accent: AppAccent = AppAccent.Dynamic,
    accentStyle: AccentStyle = AccentStyle.Classic,
    customAccent: Color = Color.Cyan,
    font: AppFont = AppFont.System,
    fontScale: Float = 1.0f,
    dynamicColor: Boolean = true,
    adaptChromeToBackground: Boolean = true,
    content: @Composable () -> Unit,
) {
    val context = LocalContext.current
    // A Retro accent style forces Oled, which makes the dark flag true whatever the system setting
    // is.
    val effectiveTheme = effectiveAppThemeFor(theme, accentStyle)
    val useDarkTheme = useDarkThemeFor(effectiveTheme, isSystemInDarkTheme())
    val colorSchemeBranch = colorSchemeBranchFor(
        accentStyle = accentStyle,
        accent = accent,
        effectiveTheme = effectiveTheme,
        useDarkTheme = useDarkTheme,
        dynamicColor = dynamicColor,
        sdkInt = Build.VERSION.SDK_INT,
    )

    val baseScheme = when (colorSchemeBranch) {
        ColorSchemeBranch.Oled -> OledColorScheme
        ColorSchemeBranch.Dynamic -> {
            // Oled and Dark both resolve useDarkTheme to true, so they take the dynamic dark
            // variant here.
            if (useDarkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }
        ColorSchemeBranch.Dark -> DarkColorScheme
        ColorSchemeBranch.Light -> LightColorScheme
    }

    val colorScheme = when {
        // A user-picked custom accent supersedes every preset, so it always applies.
        accent == AppAccent.Custom -> {
            // Bright accents get black text, dark ones get white. For example, the default
            // Color.Cyan has luminance about 0.79, so it gets black.
            val onAccent = if (customAccent.luminance() > 0.5f) Color.Black else Color.White
            // Containers reuse the accent itself, so one on-color serves every pair.
            baseScheme.copy(
                primary = customAccent,
                onPrimary = onAccent,
                primaryContainer = customAccent,
                onPrimaryContainer = onAccent,
                secondary = customAccent,
                onSecondary = onAccent,
                secondaryContainer = customAccent,
                onSecondaryContainer = onAccent,
                tertiary = customAccent,
                onTertiary = onAccent,
                tertiaryContainer = customAccent,
                onTertiaryContainer = onAccent,
            )
        }

        // Keep the base scheme's accent untouched by default.
        accent == AppAccent.Dynamic -> baseScheme

        else -> {
            // Preset accents pick their shades from the resolved dark flag, not from the theme
            // choice.
            val primary = accent.primary(useDarkTheme)
            val onAccent = accent.onAccent(useDarkTheme)
            val secondary = accent.secondary(useDarkTheme)
            val tertiary = accent.tertiary(useDarkTheme)
            baseScheme.copy(
                primary = primary,
                onPrimary = onAccent,
                primaryContainer = primary,
                onPrimaryContainer = onAccent,
                secondary = secondary,
                onSecondary = onAccent,
                secondaryContainer = secondary,
                onSecondaryContainer = onAccent,
                tertiary = tertiary,
                onTertiary = onAccent,
                tertiaryContainer = tertiary,
                onTertiaryContainer = onAccent,
            )
        }
    }

    // Rebuilt only when font or fontScale change. The sizes scale by the product of both, e.g. 1.1
    // × 1.2 = 1.32.
    val typography = remember(font, fontScale) {
        typographyWithFontFamily(
            fontFamilyFor(font, context),
            font.fontSizeScale * fontScale,
        )
    }

    // Passing the enclosing theme's shapes keeps any outer shape overrides.
    MaterialTheme(
        colorScheme = colorScheme,
        shapes = MaterialTheme.shapes,
        typography = typography,
    ) {
        // Provided inside MaterialTheme so content reads the policy and the color scheme together.
        CompositionLocalProvider(
            LocalChromeAppearancePolicy provides ChromeAppearancePolicy(
                adaptChromeToBackground,
                useDarkTheme,
            ),
        ) {
            // The launcher components follow the same accent style as the palette.
            ProvideLauncherUiStyle(accentStyle, content)
        }
    }
}

/**
 * Retro always resolves to Oled; every other style keeps the chosen theme.
 */
fun effectiveAppThemeFor(theme: AppTheme, accentStyle: AccentStyle): AppTheme {
    return if (accentStyle == AccentStyle.Retro) AppTheme.Oled else theme
}

fun useDarkThemeFor(theme: AppTheme, systemInDarkTheme: Boolean): Boolean {
    return when (theme) {
        AppTheme.System -> systemInDarkTheme
        AppTheme.Light -> false
        AppTheme.Dark, AppTheme.Oled -> true
    }
}

/**
 * Branch order decides precedence: Retro, then dynamic color, then Oled, then dark or light.
 */
fun colorSchemeBranchFor(
    accentStyle: AccentStyle,
    accent: AppAccent,
    effectiveTheme: AppTheme,
    useDarkTheme: Boolean,
    dynamicColor: Boolean,
    sdkInt: Int,
): ColorSchemeBranch {
    return when {
        accentStyle == AccentStyle.Retro -> ColorSchemeBranch.Oled
        // Dynamic schemes need API 31 or higher. This check runs before the Oled check, so an Oled
        // theme with the dynamic accent gets the wallpaper dark scheme rather than true black.
        // Retro is checked first, so it never goes dynamic.
        accent == AppAccent.Dynamic && dynamicColor && sdkInt >= Build.VERSION_CODES.S -> ColorSchemeBranch.Dynamic
        effectiveTheme == AppTheme.Oled -> ColorSchemeBranch.Oled
        useDarkTheme -> ColorSchemeBranch.Dark
        else -> ColorSchemeBranch.Light
    }
}
