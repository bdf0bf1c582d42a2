/*
 * Models the selectable fonts as six built-in singletons plus a Custom variant that carries a uri
 * and a user-facing name. Each font maps to a stored key, a label and a size multiplier. valueOf
 * turns a stored key back into a built-in font only.
 */
package com.obnelia.launcher.ui.theme

sealed interface AppFont {
    data object System : AppFont
    data object Serif : AppFont
    data object Monospace : AppFont
    data object Pixel : AppFont
    data object Retro : AppFont
    data object Arcade : AppFont
    data class Custom(val uri: String, val fontName: String) : AppFont

    /**
     * Every Custom instance yields the same key, equal to CUSTOM_NAME, whatever its uri, so the
     * key alone cannot rebuild a Custom.
     */
    val name: String
        get() = when (this) {
            System -> "System"
            Serif -> "Serif"
            Monospace -> "Monospace"
            Pixel -> "Pixel"
            Retro -> "Retro"
            Arcade -> "Arcade"
            is Custom -> "Custom"
        }

    /**
     * Unlike name, a Custom shows its own fontName here.
     */
    val displayName: String
        get() = when (this) {
            System -> "System"
            Serif -> "Serif"
            Monospace -> "Monospace"
            Pixel -> "Pixel"
            Retro -> "Retro"
            Arcade -> "Arcade"
            is Custom -> fontName
        }

    /** Font size scale multiplier. */
    val fontSizeScale: Float
        get() = when (this) {
            // The multiplier is applied by the typography builder, so Pixel turns a 16 sp style
            // into 9.6 sp.
            Pixel -> 0.6f
            Arcade -> 0.85f
            else -> 1.0f
        }

    companion object {
        /** Well-known name for the custom user-imported font. */
        const val CUSTOM_NAME = "Custom"

        /** Built-in font values only — excludes [Custom], which needs a uri and a font name. */
        val builtInValues: List<AppFont> = listOf(
            System, Serif, Monospace,
            Pixel, Retro, Arcade,
        )

        /**
         * This is the inverse of name for built-ins only; both the Custom key and any unrecognised
         * string throw IllegalArgumentException, which callers restoring a stored key must handle.
         */
        fun valueOf(name: String): AppFont = when (name) {
            "System" -> System
            "Serif" -> Serif
            "Monospace" -> Monospace
            "Pixel" -> Pixel
            "Retro" -> Retro
            "Arcade" -> Arcade
            CUSTOM_NAME -> throw IllegalArgumentException("Custom requires uri and fontName; use fromPrefs()")
            else -> throw IllegalArgumentException("Unknown AppFont: $name")
        }
    }
}
