// Replacement for the dev.chrisbanes.haze library, which no reachable registry serves: only the
// members this app calls. A haze here blurs nothing; see Haze.kt.
package dev.chrisbanes.haze

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.isSpecified
import androidx.compose.ui.unit.Dp

/**
 * How a haze effect fills its area: [backgroundColor] first, then each of [tints] in order.
 * [blurRadius] and [noiseFactor] are carried for callers that build their own pass; the plain fill
 * of [hazeEffect] does not use them.
 */
@Immutable
data class HazeStyle(
    val backgroundColor: Color,
    val tints: List<HazeTint>,
    val blurRadius: Dp,
    val noiseFactor: Float,
)

/** A colour laid over the haze area with [blendMode]. Colour tints carry no [brush]. */
@Immutable
data class HazeTint(
    val color: Color,
    val blendMode: BlendMode = BlendMode.SrcOver,
) {
    val brush: Brush? get() = null

    val isSpecified: Boolean get() = color.isSpecified
}
