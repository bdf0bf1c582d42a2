package com.obnelia.launcher.ui.designsystem.style.retro

import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import com.obnelia.launcher.ui.overlay.ChipHaze
import com.obnelia.launcher.ui.overlay.ChipRole

/**
 * Retro container for emphasized content. It draws no surface of its own;
 * it only provides the emphasized chip recipe's accent content colour to
 * [content] through `LocalContentColor`.
 */
@Composable
@Suppress("FunctionNaming")
fun RetroEmphasizedContentImpl(content: @Composable () -> Unit) {
    // Only the recipe's accent content colour is used here. None of its haze, border or container
    // settings are applied.
    val recipe = retroChipRecipeFor(ChipRole.Emphasized)
    CompositionLocalProvider(
        LocalContentColor provides recipe.accentContentColor,
        content = content,
    )
}
