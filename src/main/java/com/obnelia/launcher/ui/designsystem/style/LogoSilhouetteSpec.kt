package com.obnelia.launcher.ui.designsystem.style

import androidx.compose.ui.unit.Dp

/**
 * The recipe for the palette-tinted logo silhouette backlight: a tinted mark,
 * blurred and faded behind the accent logo.
 */
data class LogoSilhouetteSpec(
    val alpha: Float,
    val offsetY: Dp,
    val blurRadius: Dp,
) {
    /**
     * The default alpha of 0.55 keeps the silhouette partly see-through; the offset and blur come
     * from named constants.
     */
    companion object {
        /**
         * The default recipe, expressed as a value so a style can diverge.
         */
        val Default = LogoSilhouetteSpec(
            alpha = 0.55f,
            offsetY = LOGO_SILHOUETTE_OFFSET_Y,
            blurRadius = LOGO_SILHOUETTE_BLUR,
        )
    }
}
