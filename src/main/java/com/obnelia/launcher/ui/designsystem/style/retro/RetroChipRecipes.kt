package com.obnelia.launcher.ui.designsystem.style.retro

import androidx.compose.runtime.Composable
import com.obnelia.launcher.ui.overlay.ChipHaze
import com.obnelia.launcher.ui.overlay.ChipRole

/**
 * Retro chip recipe per [ChipRole]. The role picks the haze tint from the [ChipHaze.Retro]
 * variants and the scanline decoration; border and content color are shared by every role.
 *
 * [ChipRole.Chrome] gets [ChipHaze.RetroDecoration.Passive], [ChipRole.Emphasized] gets
 * [ChipHaze.RetroDecoration.Active] and [ChipRole.QuietChrome] gets
 * [ChipHaze.RetroDecoration.None].
 */
@Composable
internal fun retroChipRecipeFor(role: ChipRole): ChipHaze.ChipRecipe {
  // Each role maps to its own Retro haze variant, and the role drives both this tint and the
  // scanline decoration below.
  val hazeStyle = when (role) {
    ChipRole.Chrome -> ChipHaze.RetroChrome()
    ChipRole.QuietChrome -> ChipHaze.RetroQuietChrome()
    ChipRole.Emphasized -> ChipHaze.Retro()
  }
  // Read once and used for both content and accent, so an emphasized chip gets no distinct accent
  // color in the retro style.
  val contentColor = ChipHaze.retroContentColor()
  val retroDecoration = when (role) {
    ChipRole.Chrome -> ChipHaze.RetroDecoration.Passive
    ChipRole.QuietChrome -> ChipHaze.RetroDecoration.None
    ChipRole.Emphasized -> ChipHaze.RetroDecoration.Active
  }
  return ChipHaze.ChipRecipe(
    hazeStyle = hazeStyle,
    border = ChipHaze.retroBorder(),
    contentColor = contentColor,
    accentContentColor = contentColor,
    retroDecoration = retroDecoration,
  )
}
