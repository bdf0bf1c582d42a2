package com.obnelia.launcher.ui.designsystem.style

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.text.TextStyle

/**
 * Readability strength of a text-shadow halo. Subtle suits small UI labels; Standard is the default
 * level; Strong is the heaviest halo for text over busy, bright backgrounds.
 */
enum class TextReadability { Subtle, Standard, Strong }

/**
 * Subtle and Standard differ only in blur, at 3 and 4 pixels.
 */
private val SubtleShadow = Shadow(
    color = Color.Black.copy(alpha = 0.75f),
    offset = Offset(1f, 1f),
    blurRadius = 3f,
)

private val StandardShadow = Shadow(
    color = Color.Black.copy(alpha = 0.75f),
    offset = Offset(1f, 1f),
    blurRadius = 4f,
)

/**
 * Strong drops the horizontal offset for a straight-down 3px shadow and raises opacity to 0.90.
 */
private val StrongShadow = Shadow(
    color = Color.Black.copy(alpha = 0.90f),
    offset = Offset(0f, 3f),
    blurRadius = 14f,
)

/**
 * The text-shadow halo for a readability [strength]. The preset is style-independent.
 */
fun readableTextShadow(strength: TextReadability): Shadow = when (strength) {
    // Each call returns a shared preset instance, never a new Shadow.
    TextReadability.Subtle -> SubtleShadow
    TextReadability.Standard -> StandardShadow
    TextReadability.Strong -> StrongShadow
}

/** Returns a copy of this [TextStyle] with the [strength] readability halo applied. */
fun TextStyle.readable(strength: TextReadability): TextStyle =
    copy(shadow = readableTextShadow(strength))
