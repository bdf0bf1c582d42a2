/*
 * Turns an Android key code into an on-screen button prompt. controllerPromptForKeyCode is the
 * entry point. ABXY-style face buttons and all non-face buttons become plain text.
 * PlayStation-style face buttons go through psFacePrompt, which picks the normal or swapped symbol
 * with its label. Any other key gets its Android key name with the KEYCODE_ prefixes stripped by
 * fallbackKeyLabel.
 */
package com.obnelia.launcher.input

import android.view.KeyEvent
import kotlin.text.removePrefix

sealed interface ControllerPrompt {
    /**
     * Plain text a caller can show when it cannot draw a symbol; for Text it is the whole prompt.
     */
    val fallbackLabel: String

    data class Text(
        override val fallbackLabel: String
    ) : ControllerPrompt

    data class Symbol(
        val symbol: ControllerPromptSymbol,
        override val fallbackLabel: String
    ) : ControllerPrompt
}

/**
 * With swapFaceButtons, A and B trade labels and X and Y trade labels in both styles. For example,
 * KEYCODE_BUTTON_A in PS style with swap gives PsCircle labelled Circle.
 */
fun controllerPromptForKeyCode(
    keyCode: Int,
    style: ControllerPromptStyle,
    swapFaceButtons: Boolean = false,
): ControllerPrompt = when (keyCode) {
    KeyEvent.KEYCODE_BUTTON_A -> when (style) {
        ControllerPromptStyle.ABXY -> ControllerPrompt.Text(if (swapFaceButtons) "B" else "A")
        ControllerPromptStyle.PS -> psFacePrompt(
            symbol = ControllerPromptSymbol.PsCross,
            label = "Cross",
            swappedSymbol = ControllerPromptSymbol.PsCircle,
            swappedLabel = "Circle",
            swapFaceButtons = swapFaceButtons,
        )
    }
    KeyEvent.KEYCODE_BUTTON_B -> when (style) {
        ControllerPromptStyle.ABXY -> ControllerPrompt.Text(if (swapFaceButtons) "A" else "B")
        ControllerPromptStyle.PS -> psFacePrompt(
            symbol = ControllerPromptSymbol.PsCircle,
            label = "Circle",
            swappedSymbol = ControllerPromptSymbol.PsCross,
            swappedLabel = "Cross",
            swapFaceButtons = swapFaceButtons,
        )
    }
    KeyEvent.KEYCODE_BUTTON_X -> when (style) {
        ControllerPromptStyle.ABXY -> ControllerPrompt.Text(if (swapFaceButtons) "Y" else "X")
        ControllerPromptStyle.PS -> psFacePrompt(
            symbol = ControllerPromptSymbol.PsSquare,
            label = "Square",
            swappedSymbol = ControllerPromptSymbol.PsTriangle,
            swappedLabel = "Triangle",
            swapFaceButtons = swapFaceButtons,
        )
    }
    KeyEvent.KEYCODE_BUTTON_Y -> when (style) {
        ControllerPromptStyle.ABXY -> ControllerPrompt.Text(if (swapFaceButtons) "X" else "Y")
        ControllerPromptStyle.PS -> psFacePrompt(
            symbol = ControllerPromptSymbol.PsTriangle,
            label = "Triangle",
            swappedSymbol = ControllerPromptSymbol.PsSquare,
            swappedLabel = "Square",
            swapFaceButtons = swapFaceButtons,
        )
    }
    // Shoulder, stick and menu buttons get fixed text whatever the style or swap setting.
    KeyEvent.KEYCODE_BUTTON_L1 -> ControllerPrompt.Text("L1")
    KeyEvent.KEYCODE_BUTTON_R1 -> ControllerPrompt.Text("R1")
    KeyEvent.KEYCODE_BUTTON_L2 -> ControllerPrompt.Text("L2")
    KeyEvent.KEYCODE_BUTTON_R2 -> ControllerPrompt.Text("R2")
    KeyEvent.KEYCODE_BUTTON_THUMBL -> ControllerPrompt.Text("L3")
    KeyEvent.KEYCODE_BUTTON_THUMBR -> ControllerPrompt.Text("R3")
    KeyEvent.KEYCODE_BUTTON_START -> ControllerPrompt.Text("START")
    KeyEvent.KEYCODE_BUTTON_SELECT -> ControllerPrompt.Text("SELECT")
    else -> ControllerPrompt.Text(fallbackKeyLabel(keyCode))
}

private fun psFacePrompt(
    symbol: ControllerPromptSymbol,
    label: String,
    swappedSymbol: ControllerPromptSymbol,
    swappedLabel: String,
    swapFaceButtons: Boolean,
): ControllerPrompt.Symbol =
    if (swapFaceButtons) {
        ControllerPrompt.Symbol(swappedSymbol, swappedLabel)
    } else {
        ControllerPrompt.Symbol(symbol, label)
    }

/**
 * KEYCODE_BUTTON_ is removed before KEYCODE_, so KEYCODE_BUTTON_13 becomes 13 rather than
 * BUTTON_13, while KEYCODE_ENTER becomes ENTER. A null name falls back to the raw number.
 */
private fun fallbackKeyLabel(keyCode: Int): String =
    (KeyEvent.keyCodeToString(keyCode) ?: keyCode.toString())
        .removePrefix("KEYCODE_BUTTON_")
        .removePrefix("KEYCODE_")
