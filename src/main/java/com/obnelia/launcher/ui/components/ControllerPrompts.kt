package com.obnelia.launcher.ui.components

import android.view.KeyEvent
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.isSpecified
import androidx.compose.ui.unit.sp
import com.obnelia.launcher.input.ControllerPrompt
import com.obnelia.launcher.input.ControllerPromptSymbol
import com.obnelia.launcher.input.controllerPromptForKeyCode

/** The user's prompt style and face-button swap, provided by the screen or overlay host. */
val LocalControllerPromptPreferences = staticCompositionLocalOf { ControllerPromptPreferences() }

/** The on-screen prompt for [keyCode] in the current prompt style. */
@Composable
fun controllerPromptFor(keyCode: Int): ControllerPrompt {
    val preferences = LocalControllerPromptPreferences.current
    return controllerPromptForKeyCode(keyCode, preferences.style, preferences.swapFaceButtons)
}

/** The prompt of the cancel / back button (B). */
@Composable
fun cancelControllerPrompt(): ControllerPrompt = controllerPromptFor(KeyEvent.KEYCODE_BUTTON_B)

/** The prompt of [keyCode] as words: a symbol's localized name, else the prompt's text. */
@Composable
fun controllerPromptLabelFor(keyCode: Int): String =
    when (val prompt = controllerPromptFor(keyCode)) {
        is ControllerPrompt.Symbol -> stringResource(prompt.symbol.contentDescriptionResId)
        is ControllerPrompt.Text -> prompt.fallbackLabel
    }

/** Draws a prompt: its text, or its face-button glyph sized to the text style. */
@Composable
fun ControllerPromptContent(
    prompt: ControllerPrompt,
    modifier: Modifier = Modifier,
    color: Color = LocalContentColor.current,
    style: TextStyle = LocalTextStyle.current,
) {
    when (prompt) {
        is ControllerPrompt.Text -> Text(text = prompt.fallbackLabel, modifier = modifier, color = color, style = style)
        is ControllerPrompt.Symbol -> {
            val description = stringResource(prompt.symbol.contentDescriptionResId)
            val fontSize = if (style.fontSize.isSpecified) style.fontSize else 14.sp
            val glyphSize = with(LocalDensity.current) { fontSize.toDp() }
            Canvas(modifier.size(glyphSize).semantics { contentDescription = description }) {
                val stroke = Stroke(width = size.minDimension * 0.14f)
                val inset = stroke.width
                val w = size.width
                val h = size.height
                when (prompt.symbol) {
                    ControllerPromptSymbol.PsCross -> {
                        drawLine(color, Offset(inset, inset), Offset(w - inset, h - inset), stroke.width)
                        drawLine(color, Offset(w - inset, inset), Offset(inset, h - inset), stroke.width)
                    }
                    ControllerPromptSymbol.PsCircle ->
                        drawCircle(color, radius = size.minDimension / 2 - inset, style = stroke)
                    ControllerPromptSymbol.PsSquare ->
                        drawRect(color, Offset(inset, inset), size.copy(w - 2 * inset, h - 2 * inset), style = stroke)
                    ControllerPromptSymbol.PsTriangle -> {
                        val path = Path().apply {
                            moveTo(w / 2, inset)
                            lineTo(w - inset, h - inset)
                            lineTo(inset, h - inset)
                            close()
                        }
                        drawPath(path, color, style = stroke)
                    }
                }
            }
        }
    }
}
