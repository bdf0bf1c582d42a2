package com.obnelia.launcher.ui.designsystem.style.classic

import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import com.obnelia.launcher.ui.overlay.ChipRole

/**
 * Classic-theme implementation of emphasized content.
 * Provides the emphasized chip recipe's accent content color via [LocalContentColor]
 * so nested content adapts to the accent container.
 */
@Composable
internal fun ClassicEmphasizedContentImpl(
  content: @Composable () -> Unit,
) {
  val recipe = classicChipRecipeFor(role = ChipRole.Emphasized)
  // Only descendants that read LocalContentColor pick up the accent color; children given an
  // explicit color keep their own.
  CompositionLocalProvider(
    LocalContentColor provides recipe.accentContentColor,
    content = content,
  )
}
