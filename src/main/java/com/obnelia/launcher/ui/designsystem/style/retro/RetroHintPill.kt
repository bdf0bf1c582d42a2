package com.obnelia.launcher.ui.designsystem.style.retro

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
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
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.input.ControllerPrompt
import com.obnelia.launcher.ui.components.ControllerPromptContent
import com.obnelia.launcher.ui.designsystem.style.chromeHazeEffect
import com.obnelia.launcher.ui.designsystem.style.HintSurfaceMode
import com.obnelia.launcher.ui.home.background.LocalHazeState
import com.obnelia.launcher.ui.overlay.ChipHaze
import com.obnelia.launcher.ui.overlay.ChipRole
import dev.chrisbanes.haze.HazeState

private const val RETRO_ADAPTIVE_HINT_BORDER_ALPHA = 0.12f
private val RetroAdaptiveHintBorderWidth = 1.dp

/**
 * Retro controller-hint pill. Two render branches sharing the same composable:
 *   - **Haze-enabled** (`hazeEnabled = true` with a `LocalHazeState`) in
 *     adaptive mode: `chromeHazeEffect` blurs whatever lies behind the pill.
 *   - **No-haze fallback**: flat substrate container; adaptive mode adds a
 *     thin, translucent white separation border.
 */
@Composable
@Suppress("FunctionNaming", "LongParameterList")
fun RetroHintPillImpl(
    prompt: ControllerPrompt,
    shape: RoundedCornerShape,
    pressed: Boolean,
    modifier: Modifier,
    hazeEnabled: Boolean,
    surfaceMode: HintSurfaceMode,
    showBorder: Boolean,
) {
    // Pressing scales the pill to 1.1. A damping ratio of 0.5 lets it overshoot and bounce before
    // settling.
    val scale by animateFloatAsState(
        targetValue = if (pressed) 1.1f else 1.0f,
        animationSpec = spring(stiffness = 1500f, dampingRatio = 0.5f),
        label = "button_scale",
    )
    // The haze state is only read when haze is enabled for this pill.
    val localHazeState: HazeState? = if (hazeEnabled) LocalHazeState.current else null
    val retroRecipe = retroChipRecipeFor(ChipRole.QuietChrome)
    val useAdaptivePillSurface = surfaceMode == HintSurfaceMode.Adaptive
    val forceDark = surfaceMode == HintSurfaceMode.ForceDark
    // Any mode other than Adaptive, including ForceDark, gets the white force-dark label.
    val labelColor =
        when {
            forceDark -> retroHintPillForceDarkLabelColor()
            useAdaptivePillSurface -> retroRecipe.contentColor
            else -> retroHintPillForceDarkLabelColor()
        }
    // The adaptive no-haze fill follows the backdrop brightness reported by ChipHaze.
    val themedSubstrateColor =
        if (ChipHaze.isBackgroundLight()) ChipHaze.RetroLightSubstrateColor else ChipHaze.RetroSubstrateColor
    val noHazeSurfaceColor =
        when {
            forceDark -> retroHintPillForceDarkContainerColor()
            useAdaptivePillSurface -> themedSubstrateColor
            else -> retroHintPillForceDarkContainerColor()
        }
    val haze = localHazeState
    // With haze in adaptive mode the surface stays transparent so the blur drawn inside it shows
    // through. Every other case fills with the flat colour.
    val surfaceColor = if (useAdaptivePillSurface && haze != null) Color.Transparent else noHazeSurfaceColor
    // Adaptive mode: paint a 1dp neutral border so the quiet pill has a barely
    // visible boundary. Force-dark callers that ask for a border get the shared
    // retro border.
    val retroHintPillBorder =
        BorderStroke(RetroAdaptiveHintBorderWidth, Color.White.copy(alpha = RETRO_ADAPTIVE_HINT_BORDER_ALPHA))
    // Adaptive mode always gets the translucent white border, with or without haze. Force-dark
    // gets the shared retro border only when showBorder is set, and any other case gets none.
    val pillBorder =
        if ((useAdaptivePillSurface && haze != null) || useAdaptivePillSurface) {
            retroHintPillBorder
        } else if (forceDark && showBorder) {
            ChipHaze.retroBorder()
        } else {
            null
        }
    // Alpha drops to 0.6 only when haze is disabled and no border was requested. Clipping is off
    // so the pressed 1.1 scale is not cut at the layer bounds.
    val drawLayer: GraphicsLayerScope.() -> Unit = {
        scaleX = scale
        scaleY = scale
        // Dim the pill when it has neither haze nor a border.
        alpha = if (haze == null && !hazeEnabled && !showBorder) 0.6f else 1.0f
        clip = false
    }
    Surface(
        modifier = modifier.graphicsLayer(drawLayer),
        shape = shape,
        color = surfaceColor,
        tonalElevation = if (haze != null) 0.dp else 1.dp,
        border = pillBorder,
    ) {
        Box(contentAlignment = Alignment.Center) {
            // Adaptive mode: paint the backdrop inside the clipped surface —
            // haze blur when available, otherwise the flat substrate — with the
            // retro passive decorations following the pill's shape.
            if (useAdaptivePillSurface) {
                with(ChipHaze) {
                    // matchParentSize keeps the backdrop from adding to the Box's measured size,
                    // so the pill is sized by the prompt label alone.
                    val sheenScrim = Modifier.matchParentSize()
                    val withScrim =
                        if (haze != null) {
                            sheenScrim.chromeHazeEffect(state = haze, style = retroRecipe.hazeStyle)
                        } else {
                            sheenScrim.background(noHazeSurfaceColor, shape)
                        }
                    Box(modifier = withScrim.retroPassiveDecorations(shape))
                }
            }
            ControllerPromptContent(
                prompt = prompt,
                color = labelColor,
                style = MaterialTheme.typography.labelSmall,
                modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.5.dp),
            )
        }
    }
}

/**
 * Force-dark label tint for the retro hint pill.
 */
internal fun retroHintPillForceDarkLabelColor(): Color = Color.White

/**
 * Force-dark flat-surface fill for the retro hint pill.
 */
internal fun retroHintPillForceDarkContainerColor(): Color = ChipHaze.RetroSubstrateColor
