/*
 * Supplies a constant 1f State and picks the browse view's animating game: a reproduced launch
 * card takes precedence over a card flip that has a source.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.runtime.State

internal val NeutralFloatState: State<Float> = ConstantFloatState(1f)

 fun browseAnimatingGameId(
    launchAnimationGameId: String?,
    launchCardReproduced: Boolean,
    cardFlipGameId: String?,
    cardFlipHasSource: Boolean,
): String? = when {
    launchAnimationGameId != null && launchCardReproduced -> launchAnimationGameId
    cardFlipGameId != null && cardFlipHasSource -> cardFlipGameId
    else -> null
}
