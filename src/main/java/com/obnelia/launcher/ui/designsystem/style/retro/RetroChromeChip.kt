package com.obnelia.launcher.ui.designsystem.style.retro

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import com.obnelia.launcher.ui.designsystem.style.ChromeSurfaceRole
import com.obnelia.launcher.ui.designsystem.style.chromeHazeEffect
import com.obnelia.launcher.ui.designsystem.style.glass.GlassFill
import com.obnelia.launcher.ui.designsystem.style.glass.LocalChromeGlassStrip
import com.obnelia.launcher.ui.designsystem.style.glass.glassFillPlan
import com.obnelia.launcher.ui.designsystem.style.glass.sharedGlassFill
import com.obnelia.launcher.ui.designsystem.style.toChipRole
import com.obnelia.launcher.ui.home.background.LocalHazeState
import com.obnelia.launcher.ui.overlay.ChipHaze

/** Retro chrome chip: a transparent [Surface] over a substrate, glass fill and scanline decoration layer. */
@Suppress("UnusedParameter")
@Composable
internal fun RetroChromeChipImpl(
  role: ChromeSurfaceRole,
  modifier: Modifier,
  onClick: (() -> Unit)?,
  shape: Shape,
  isRunDestination: Boolean,
  compactDecoration: Boolean,
  border: BorderStroke?,
  traceDormant: Boolean,
  content: @Composable () -> Unit,
) {
  val hazeState = LocalHazeState.current
  val recipe = retroChipRecipeFor(role.toChipRole())
  val accent = MaterialTheme.colorScheme.primary

  // Trace-dormant chips never draw over the live backdrop.
  val liveHaze = hazeState?.takeIf { !traceDormant }

  // Glass fill plan: ride the shared strip, run an own haze pass, or fall back to the flat substrate.
  val chromeStrip = LocalChromeGlassStrip.current
  val chromeFill = glassFillPlan(chromeStrip, recipe.hazeStyle, hazeState != null, traceDormant)

  val isBackgroundLight = ChipHaze.isBackgroundLight()
  // Chip substrate alpha by chrome tier: emphasized chrome reads deepest, standard chrome next,
  // every other role at 0.6.
  val addressedSubstrateAlpha =
    when (role) {
      ChromeSurfaceRole.Emphasized -> 0.66f
      ChromeSurfaceRole.Chrome -> 0.64f
      else -> 0.6f
    }
  // Substrate color: drawn under the live glass and used as the flat fill when there is no glass.
  val staticBackgroundColor =
    if (isBackgroundLight) ChipHaze.RetroLightSubstrateColor.copy(alpha = addressedSubstrateAlpha)
    else ChipHaze.RetroSubstrateColor.copy(alpha = addressedSubstrateAlpha)

  // Built once and handed to whichever Surface branch runs, so clickable and static chips draw the
  // same layers.
  val chipContent: @Composable () -> Unit = {
    Box(propagateMinConstraints = true) {
      // The substrate sits under the glass only while live haze drives the backdrop. Without it,
      // the fill branch below paints the substrate itself.
      if (liveHaze != null) {
        Box(
          Modifier.matchParentSize().background(staticBackgroundColor, shape),
        )
      }
      Box(
        modifier = Modifier
          .matchParentSize()
          .let {
            when (chromeFill) {
              // Throws if the plan picks Shared while no strip is provided, so glassFillPlan must
              // return Shared only when chromeStrip is non-null.
              GlassFill.Shared -> it.sharedGlassFill(requireNotNull(chromeStrip))
              // Throws if the plan picks OwnPass for a trace-dormant chip or one with no haze
              // state, because liveHaze is null in both cases.
              GlassFill.OwnPass -> it.chromeHazeEffect(requireNotNull(liveHaze), recipe.hazeStyle)
              GlassFill.None -> it.background(staticBackgroundColor, shape)
            }
          }
          .let {
            // Scanline decoration picked by the recipe.
            when (recipe.retroDecoration) {
              // Active decoration takes the theme primary color as its accent. compactDecoration
              // picks the compact variant.
              ChipHaze.RetroDecoration.Active -> with(ChipHaze) {
                it.retroActiveDecorations(
                  color = accent,
                  compact = compactDecoration,
                )
              }
              ChipHaze.RetroDecoration.Passive -> with(ChipHaze) {
                it.retroPassiveDecorations()
              }
              // Quiet chrome carries no decoration.
              ChipHaze.RetroDecoration.None -> it
            }
          },
      )
      // Drawn last so it sits above substrate, fill and decoration.
      content()
    }
  }

  // Only this branch passes onClick to the Surface. The other branch draws the same chip with no
  // click handler.
  if (onClick != null) {
    Surface(
      onClick = onClick,
      modifier = modifier,
      shape = shape,
      color = Color.Transparent,
      contentColor = if (role == ChromeSurfaceRole.Emphasized) recipe.accentContentColor else recipe.contentColor,
      border = border ?: recipe.border,
      content = chipContent,
    )
  } else {
    Surface(
      modifier = modifier,
      shape = shape,
      color = Color.Transparent,
      contentColor = if (role == ChromeSurfaceRole.Emphasized) recipe.accentContentColor else recipe.contentColor,
      border = border ?: recipe.border,
      content = chipContent,
    )
  }
}
