package com.obnelia.launcher.ui.designsystem.style.retro

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.obnelia.launcher.ui.designsystem.style.ChromeGlassStripHost
import com.obnelia.launcher.ui.designsystem.style.ChromeSurfaceRole
import com.obnelia.launcher.ui.designsystem.style.toChipRole

/** Retro chrome glass strip: hosts the shared strip with the role's retro haze style. */
@Composable
internal fun RetroChromeGlassStripImpl(
  role: ChromeSurfaceRole,
  traceDormant: Boolean,
  content: @Composable (Modifier) -> Unit,
) {
  // Uses the same recipe haze style as chips of this role, so the shared strip's tint matches an
  // own haze pass.
  ChromeGlassStripHost(retroChipRecipeFor(role.toChipRole()).hazeStyle, content)
}
