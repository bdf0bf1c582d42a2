package com.obnelia.launcher.input

/**
 * Both variants carry fallbackLabel, so any prompt can be shown as text.
 */
sealed interface ControllerPrompt {
    val fallbackLabel: String

    data class Text(
        override val fallbackLabel: String
    ) : ControllerPrompt

    data class Symbol(
        val symbol: ControllerPromptSymbol,
        override val fallbackLabel: String
    ) : ControllerPrompt
}
