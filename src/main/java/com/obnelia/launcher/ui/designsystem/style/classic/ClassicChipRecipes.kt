/*
 * Builds a ChipHaze.ChipRecipe for a chip role by choosing a haze style from role and emphasis,
 * with an icon tint that differs only for the emphasized role.
 */
package com.obnelia.launcher.ui.designsystem.style.classic

import androidx.compose.runtime.Composable
import com.obnelia.launcher.ui.overlay.ChipHaze
import com.obnelia.launcher.ui.overlay.ChipRole

@Composable
internal fun classicChipRecipeFor(
    role: ChipRole,
    emphasis: Boolean = false,
): ChipHaze.ChipRecipe {
    // Role outranks the flag: Emphasized always gets Accent, while emphasis lifts other roles from
    // Subtle to Bold.
    val style = when {
        role == ChipRole.Emphasized -> ChipHaze.Accent()
        emphasis -> ChipHaze.Bold()
        else -> ChipHaze.Subtle()
    }
    val textColor = ChipHaze.contentColor()
    val iconTintColor = if (role == ChipRole.Emphasized) {
        ChipHaze.accentContentColor()
    } else {
        textColor
    }
    return ChipHaze.ChipRecipe(
        hazeStyle = style,
        border = ChipHaze.Border,
        contentColor = textColor,
        accentContentColor = iconTintColor,
        retroDecoration = ChipHaze.RetroDecoration.None,
    )
}
