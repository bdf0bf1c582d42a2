/*
 * Hosts a shared glass strip styled like a classic chip: it derives the chip recipe from the role
 * and selection and passes the recipe's haze style and the Modifier-taking content slot to
 * ChromeGlassStripHost.
 */
package com.obnelia.launcher.ui.designsystem.style.classic

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.obnelia.launcher.ui.designsystem.style.ChromeSurfaceRole
import com.obnelia.launcher.ui.designsystem.style.ChromeGlassStripHost
import com.obnelia.launcher.ui.designsystem.style.toChipRole

@Composable
internal fun ClassicChromeGlassStripImpl(
    role: ChromeSurfaceRole,
    selected: Boolean,
    content: @Composable (Modifier) -> Unit,
) {
    val recipe = classicChipRecipeFor(role.toChipRole(), selected)
    ChromeGlassStripHost(recipe.hazeStyle, content)
}
