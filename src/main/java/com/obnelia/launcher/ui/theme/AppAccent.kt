/*
 * Holds the accent palettes as light and dark color pairs and picks one half of each pair by the
 * dark flag. Every fixed entry pairs its light primary with white content and its dark primary
 * with black content.
 */
package com.obnelia.launcher.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Primary accent options for the app's color scheme.
 *
 * - [Dynamic] and [Custom] leave all their colors as [Color.Unspecified].
 * - [secondary] and [tertiary] reuse [primary], so the UI stays a single-accent palette.
 */
enum class AppAccent(
    val lightPrimary: Color,
    val lightOnAccent: Color,
    val darkPrimary: Color,
    val darkOnAccent: Color,
) {
    /**
     * Every accessor returns Color.Unspecified here, whichever flag is passed.
     */
    Dynamic(
        lightPrimary = Color.Unspecified,
        lightOnAccent = Color.Unspecified,
        darkPrimary = Color.Unspecified,
        darkOnAccent = Color.Unspecified,
    ),
    /**
     * For example, Blue.onAccent(true) returns Color.Black and Blue.onAccent(false) returns
     * Color.White.
     */
    Blue(
        lightPrimary = Color(0xFF0061A4),
        lightOnAccent = Color.White,
        darkPrimary = Color(0xFFA8C7FA),
        darkOnAccent = Color.Black,
    ),
    Red(
        lightPrimary = Color(0xFFB3261E),
        lightOnAccent = Color.White,
        darkPrimary = Color(0xFFF2B8B5),
        darkOnAccent = Color.Black,
    ),
    Green(
        lightPrimary = Color(0xFF146C2E),
        lightOnAccent = Color.White,
        darkPrimary = Color(0xFFC4EDD0),
        darkOnAccent = Color.Black,
    ),
    Yellow(
        lightPrimary = Color(0xFF725C00),
        lightOnAccent = Color.White,
        darkPrimary = Color(0xFFFDE293),
        darkOnAccent = Color.Black,
    ),
    Purple(
        lightPrimary = Color(0xFF65558F),
        lightOnAccent = Color.White,
        darkPrimary = Color(0xFFD0BCFF),
        darkOnAccent = Color.Black,
    ),
    Pink(
        lightPrimary = Color(0xFF7D293B),
        lightOnAccent = Color.White,
        darkPrimary = Color(0xFFFDB8C0),
        darkOnAccent = Color.Black,
    ),
    Orange(
        lightPrimary = Color(0xFF8B5000),
        lightOnAccent = Color.White,
        darkPrimary = Color(0xFFFCC183),
        darkOnAccent = Color.Black,
    ),
    Custom(
        lightPrimary = Color.Unspecified,
        lightOnAccent = Color.Unspecified,
        darkPrimary = Color.Unspecified,
        darkOnAccent = Color.Unspecified,
    ),
    /**
     * The semicolon closes the entry list so the member functions can follow.
     */
    ;

    /**
     * true selects the dark field and false the light one; for example, Red.primary(false) gives
     * the light red primary.
     */
    fun primary(dark: Boolean): Color = if (dark) darkPrimary else lightPrimary

    fun onAccent(dark: Boolean): Color = if (dark) darkOnAccent else lightOnAccent

    /**
     * Any change to how primary picks its color carries over to secondary and tertiary too.
     */
    fun secondary(dark: Boolean): Color = primary(dark)

    fun tertiary(dark: Boolean): Color = primary(dark)
}
