/*
 * Draws a classic chrome chip on a Material3 Surface, picking its colors, border, content color
 * and elevation from the chip role, the selected flag, whether a haze state is present in
 * composition, and staticBackground. On the glass or static path (haze present or staticBackground
 * set), the Surface stays transparent and an inner Box stacks the static container color, then the
 * glass fill chosen by glassFillPlan, then the caller's content. Otherwise the legacy ChipHaze
 * colors go straight onto the Surface. The clickable Surface overload is used only when onClick is
 * non-null.
 */
package com.obnelia.launcher.ui.designsystem.style.classic

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

import com.obnelia.launcher.ui.designsystem.style.ChromeSurfaceRole
import com.obnelia.launcher.ui.designsystem.style.chromeHazeEffect
import com.obnelia.launcher.ui.designsystem.style.glass.GlassFill
import com.obnelia.launcher.ui.designsystem.style.glass.LocalChromeGlassStrip
import com.obnelia.launcher.ui.designsystem.style.glass.glassFillPlan
import com.obnelia.launcher.ui.designsystem.style.glass.sharedGlassFill
import com.obnelia.launcher.ui.designsystem.style.toChipRole
import com.obnelia.launcher.ui.home.background.LocalHazeState
import com.obnelia.launcher.ui.overlay.ChipHaze

@Composable
internal fun ClassicChromeChipImpl(
    role: ChromeSurfaceRole,
    modifier: Modifier,
    onClick: (() -> Unit)?,
    shape: Shape,
    selected: Boolean,
    checked: Boolean,
    border: BorderStroke?,
    staticBackground: Boolean,
    content: @Composable () -> Unit,
) {
    // A null haze state selects the legacy path for container, border and content color below,
    // unless staticBackground is true.
    val localState = LocalHazeState.current
    val chipRole = role.toChipRole()
    // The recipe supplies the haze style, border and content colors for the glass or static path,
    // and it varies with both chip role and selection.
    val recipe = classicChipRecipeFor(chipRole, selected)
    val strip = LocalChromeGlassStrip.current
    // Decide how the glass fill is painted: own blur pass, shared strip, or none.
    val fill = glassFillPlan(strip, recipe.hazeStyle, localState != null, staticBackground)
    // Emphasized is checked before selected, so an Emphasized chip that is also selected still
    // gets primaryContainer rather than the bold container color.
    val staticContainer = when {
        role == ChromeSurfaceRole.Emphasized -> MaterialTheme.colorScheme.primaryContainer
        selected -> ChipHaze.legacyBoldContainerColor()
        else -> ChipHaze.legacySubtleContainerColor()
    }

    // With glass or a static background the Surface itself stays transparent;
    // the fill is painted by the layers inside its content slot.
    val containerColor = if (localState != null || staticBackground) Color.Transparent
    else when {
        role == ChromeSurfaceRole.Emphasized -> MaterialTheme.colorScheme.primaryContainer
        selected -> ChipHaze.legacyBoldContainerColor()
        else -> ChipHaze.legacySubtleContainerColor()
    }
    // A caller-supplied border always takes precedence. Without one, the glass or static path uses
    // the recipe border.
    val resolvedBorder =
        border
            ?: if (localState != null || staticBackground) {
                recipe.border
            } else {
                // Emphasized legacy chips stay borderless.
                if (role == ChromeSurfaceRole.Emphasized) null
                else ChipHaze.legacyBorder()
            }

    val contentColor = if (localState != null || staticBackground) {
        // Emphasized chips use the recipe's accent content color.
        if (role == ChromeSurfaceRole.Emphasized) recipe.accentContentColor else recipe.contentColor
    } else {
        when {
            role == ChromeSurfaceRole.Emphasized ->
                MaterialTheme.colorScheme.onPrimaryContainer
            else -> ChipHaze.legacyContentColor()
        }
    }

    // Emphasized chips get 2.dp of tonal elevation on both the glass and legacy paths, and all
    // other roles get none.
    val elevation = if (role == ChromeSurfaceRole.Emphasized) 2.dp else 0.dp

    // Layers: optional static background, then the glass fill, then the content.
    val surfaceContent: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.TopStart, propagateMinConstraints = true) {
            // If a haze state is present but staticBackground is false, the static container color
            // is still painted beneath the glass layer.
            if (staticBackground || localState != null) {
                Box(
                    modifier =
                        Modifier.matchParentSize()
                            .background(staticContainer, shape),
                )
            }
            when (fill) {
                GlassFill.None -> Unit
                // requireNotNull throws if localState is null here, so this branch depends on
                // glassFillPlan choosing OwnPass only when a haze state was reported present.
                GlassFill.OwnPass ->
                    requireNotNull(localState).let { hazeState ->
                        Box(
                            modifier =
                                Modifier.matchParentSize()
                                    .chromeHazeEffect(hazeState, recipe.hazeStyle),
                        )
                    }
                // requireNotNull throws if no strip is provided through LocalChromeGlassStrip.
                GlassFill.Shared ->
                    Box(
                        modifier =
                            Modifier.matchParentSize()
                                .sharedGlassFill(requireNotNull(strip)),
                    )
            }
            // Content is drawn last so it sits above the background and glass layers.
            content()
        }
    }

    // Without onClick, the non-clickable Surface overload is used, so the chip has no click
    // handling.
    if (onClick != null) {
        Surface(
            onClick = onClick,
            modifier = modifier,
            shape = shape,
            color = containerColor,
            contentColor = contentColor,
            tonalElevation = elevation,
            border = resolvedBorder,
            content = surfaceContent,
        )
    } else {
        Surface(
            modifier = modifier,
            shape = shape,
            color = containerColor,
            contentColor = contentColor,
            tonalElevation = elevation,
            border = resolvedBorder,
            content = surfaceContent,
        )
    }
}
