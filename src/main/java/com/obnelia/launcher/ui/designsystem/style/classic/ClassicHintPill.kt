/*
 * Draws a controller prompt inside a pill whose scale, container color, content color, border and
 * optional haze layer all depend on focus, the legacy flag and the surface mode. Scale and both
 * colors animate toward targets picked by when-branches that are checked in order, so ForceDark
 * wins over legacy. When a haze state is read from the composition, the surface turns transparent
 * with no tonal elevation. In that case the chip recipe supplies the border, content color and
 * haze style instead of the animated values.
 */
package com.obnelia.launcher.ui.designsystem.style.classic

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.input.ControllerPrompt
import com.obnelia.launcher.ui.components.ControllerPromptContent
import com.obnelia.launcher.ui.designsystem.style.HintSurfaceMode
import com.obnelia.launcher.ui.designsystem.style.chromeHazeEffect
import com.obnelia.launcher.ui.home.background.LocalHazeState
import com.obnelia.launcher.ui.overlay.ChipHaze
import com.obnelia.launcher.ui.overlay.ChipRole

/**
 * Classic implementation of the hint pill: a haze-backed pill using the
 * [ChipRole.QuietChrome] or [ChipRole.Emphasized] recipe when a haze state is
 * available, otherwise a tinted surface fallback.
 */
@Composable
internal fun ClassicHintPillImpl(
  prompt: ControllerPrompt,
  shape: RoundedCornerShape,
  focused: Boolean,
  modifier: Modifier,
  legacy: Boolean,
  surfaceMode: HintSurfaceMode,
) {
  // Focus grows the pill by 10% on a bouncy spring; the scale is applied in graphicsLayer, so
  // layout size stays the same.
  val scale by animateFloatAsState(
    targetValue = if (focused) 1.1f else 1.0f,
    animationSpec = spring(dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = Spring.StiffnessMedium),
    label = "button_scale",
  )

  val forceDark = surfaceMode == HintSurfaceMode.ForceDark

  // ForceDark is checked before legacy, so a legacy pill in ForceDark gets opaque scheme colors;
  // only non-legacy, non-ForceDark pills use half-alpha colors.
  val targetContainerColor = when {
    forceDark && focused -> MaterialTheme.colorScheme.primaryContainer
    forceDark -> MaterialTheme.colorScheme.surfaceContainerHighest
    legacy && focused -> MaterialTheme.colorScheme.primaryContainer
    legacy -> ChipHaze.legacySubtleContainerColor()
    focused -> MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.5f)
    else -> MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
  }

  val containerColor by animateColorAsState(
    targetValue = targetContainerColor,
    label = "button_color",
  )

  val targetContentColor = when {
    forceDark && focused -> MaterialTheme.colorScheme.onPrimaryContainer
    forceDark -> MaterialTheme.colorScheme.onSurface
    legacy && focused -> ChipHaze.accentContentColor()
    legacy -> ChipHaze.legacyContentColor()
    focused -> MaterialTheme.colorScheme.onPrimaryContainer
    else -> MaterialTheme.colorScheme.onSurfaceVariant
  }

  val contentColor by animateColorAsState(
    targetValue = targetContentColor,
    label = "button_label_color",
  )

  val isModern = !legacy
  // Haze is used only for legacy pills outside ForceDark, and only when LocalHazeState provides a
  // non-null value; otherwise the animated colors are used.
  val hazeState = if (legacy && !forceDark) LocalHazeState.current else null
  // When focused, the Emphasized recipe is used; otherwise QuietChrome, matching the content color
  // chosen below.
  val hintPillRecipe = classicChipRecipeFor(
    role = if (focused) ChipRole.Emphasized else ChipRole.QuietChrome,
  )

  val surfaceContainerColor = when {
    hazeState != null -> Color.Transparent
    else -> containerColor
  }
  val surfaceContentColor = when {
    // With haze, the content color comes straight from the recipe, so focus changes switch it
    // instantly without animation.
    hazeState != null -> if (focused) hintPillRecipe.accentContentColor else hintPillRecipe.contentColor
    else -> contentColor
  }
  val surfaceBorder = when {
    hazeState != null -> hintPillRecipe.border
    forceDark -> null
    legacy -> ChipHaze.legacyBorder()
    else -> null
  }

  Surface(
    modifier = modifier
      .graphicsLayer {
        scaleX = scale
        scaleY = scale
        // Non-legacy pills outside ForceDark draw at 60% opacity, which stacks with their
        // half-alpha container colors.
        alpha = when {
          hazeState != null -> 1.0f
          isModern && !forceDark -> 0.6f
          else -> 1.0f
        }
        // The layer does not clip to its bounds.
        clip = false
      },
    shape = shape,
    color = surfaceContainerColor,
    tonalElevation = when {
      hazeState != null -> 0.dp
      else -> 1.dp
    },
    border = surfaceBorder,
  ) {
    Box(
      contentAlignment = Alignment.Center,
    ) {
      if (hazeState != null) {
        // This haze box is placed first and matches the parent's size, so it sits under the prompt
        // without changing the pill's measured size.
        Box(
          modifier = Modifier
            .matchParentSize()
            .chromeHazeEffect(
              state = hazeState,
              style = hintPillRecipe.hazeStyle,
            ),
        )
      }
      ControllerPromptContent(
        prompt = prompt,
        color = surfaceContentColor,
        style = MaterialTheme.typography.labelSmall,
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.5.dp),
      )
    }
  }
}
