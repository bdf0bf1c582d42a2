/*
 * Draws an overlay container in the retro style, clipped to the given shape. The Bare variant only
 * clips its content. Every other variant adds an optional shadow and a ChipHaze border, then
 * places a variant-specific fill layer behind the content and provides the retro content color to
 * it.
 */
package com.obnelia.launcher.ui.designsystem.style.retro

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.ui.designsystem.style.OverlaySurfaceVariant
import com.obnelia.launcher.ui.overlay.ChipHaze

/**
 * Glass draws RetroSubstrateColor at this alpha and passes GLASS_TINT_ALPHA as the alpha for
 * retroOverlaySubstrate.
 */
private const val GLASS_BASE_ALPHA = 0.78f
private const val GLASS_TINT_ALPHA = 0.35f

// tonalElevation and alpha are accepted for signature parity but not used by the retro style.
@Composable
fun RetroOverlaySurfaceImpl(shape: CornerBasedShape, modifier: Modifier, tonalElevation: Dp, alpha: Float, shadowElevation: Dp, variant: OverlaySurfaceVariant, content: @Composable BoxScope.() -> Unit) {
    // Bare gets no shadow, border, fill or content color.
    if (variant == OverlaySurfaceVariant.Bare) {
        Box(modifier = modifier.clip(shape), content = content)
        return
    }
    // The shadow comes before clip in the chain, so it is drawn outside the clipped area; zero or
    // negative elevation skips it.
    val effectiveModifier = if (shadowElevation > 0.dp) modifier.shadow(elevation = shadowElevation, shape = shape, clip = false, ambientColor = Color.Black, spotColor = Color.Black) else modifier
    val contentColor = ChipHaze.retroContentColor()
    Box(modifier = effectiveModifier.clip(shape).border(border = ChipHaze.retroBorder(), shape = shape)) {
        when (variant) {
            // Not reached, since Bare returns before this point.
            OverlaySurfaceVariant.Bare -> {
                /* no fill layer */
            }
            OverlaySurfaceVariant.Standard -> {
                // matchParentSize sizes the fill to the content without affecting measurement, and
                // declaring it first draws it beneath the content.
                Box(
                    modifier = with(ChipHaze) {
                        Modifier.matchParentSize().retroOverlaySubstrate(shape)
                    },
                )
            }
            OverlaySurfaceVariant.LargePanel -> {
                Box(
                    modifier = with(ChipHaze) {
                        // Unlike Glass, this variant uses RetroSubstrateColor without lowering its
                        // alpha.
                        Modifier.matchParentSize().background(ChipHaze.RetroSubstrateColor).retroOverlaySubstrate(
                            shape = shape,
                        )
                    },
                )
            }
            OverlaySurfaceVariant.Glass -> {
                Box(
                    modifier = with(ChipHaze) {
                        Modifier.matchParentSize().background(ChipHaze.RetroSubstrateColor.copy(alpha = GLASS_BASE_ALPHA)).retroOverlaySubstrate(
                            shape = shape,
                            alpha = GLASS_TINT_ALPHA,
                        )
                    },
                )
            }
        }
        // Content such as text and icons inside reads this color through LocalContentColor.
        androidx.compose.runtime.CompositionLocalProvider(androidx.compose.material3.LocalContentColor provides contentColor) {
            content()
        }
    }
}
