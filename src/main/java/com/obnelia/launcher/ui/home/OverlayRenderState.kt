/*
 * Bundles the modifiers and flags a home tile needs to draw a cover image inside an overlay frame,
 * and works out how that cover is scaled for each fit mode. resolveOverlayFitLayout takes the
 * display, cover and frame aspects plus the overlay transforms, and returns scaled transforms, a
 * clip flag, a window rect and whether a blurred backdrop is needed. shouldShowBlurFill returns
 * only that backdrop flag. The spin helpers turn a GameTile's three spin switches into whether the
 * cover and the overlay rotate. The state object reads the shared rotation value only when its
 * getters are called.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.obnelia.launcher.domain.theme.OverlayFitMode

internal data class OverlayRenderState(
    val overlayActive: Boolean,
    val preserveOverlayFrame: Boolean,
    val frameAspect: Float,
    val needsBlurFill: Boolean,
    val contentMaskModifier: Modifier,
    val blurFillModifier: Modifier,
    val coverModifier: Modifier,
    val overlayModifier: Modifier,
    val spinActive: Boolean = false,
    private val spinRotationState: State<Float>? = null,
    private val coverSpinEnabled: Boolean = false,
    private val overlaySpinEnabled: Boolean = false
) {
    /**
     * Gives 0 unless overlaySpinEnabled is set and a rotation state exists, so a non-spinning
     * overlay stays upright even while the cover rotates.
     */
    val overlayRotation: Float
        get() = if (overlaySpinEnabled) spinRotationState?.value ?: 0f else 0f
    /**
     * Ignores both spin flags, so only a null state gives 0 here.
     */
    val spinRotation: Float
        get() = spinRotationState?.value ?: 0f

    companion object {
        internal fun shouldShowBlurFill(
            fitMode: OverlayFitMode,
            overlayActive: Boolean,
            preserveOverlayFrame: Boolean,
            displayAspect: Float,
            coverAspect: Float,
            frameAspect: Float,
            overlayTransforms: OverlayTransforms,
            maskRoundness: Float
        ): Boolean = resolveOverlayFitLayout(
            fitMode = fitMode,
            overlayActive = overlayActive,
            preserveOverlayFrame = preserveOverlayFrame,
            displayAspect = displayAspect,
            coverAspect = coverAspect,
            frameAspect = frameAspect,
            overlayTransforms = overlayTransforms,
            maskRoundness = maskRoundness
        ).needsBlurFill

        internal fun resolveOverlayFitLayout(
            fitMode: OverlayFitMode,
            overlayActive: Boolean,
            preserveOverlayFrame: Boolean,
            displayAspect: Float,
            coverAspect: Float,
            frameAspect: Float,
            overlayTransforms: OverlayTransforms,
            maskRoundness: Float
        ): OverlayFitLayout {
            // If the overlay is inactive, the frame is not preserved, or any aspect is zero or
            // negative, the caller's transforms pass through unchanged with no blur, no clip and
            // no window rect. The fitting math below therefore only ever sees positive aspects.
            if (!overlayActive || !preserveOverlayFrame || displayAspect <= 0f || coverAspect <= 0f || frameAspect <= 0f) {
                return OverlayFitLayout(
                    needsBlurFill = false,
                    coverTransforms = overlayTransforms,
                    blurTransforms = overlayTransforms,
                    clipCover = false,
                    windowRect = null,
                )
            }

            val displayFit = resolveFittedCoverSize(displayAspect, frameAspect)
            val reach = resolveFittedCoverSize(coverAspect, frameAspect)
            val contained = containInBox(
                aspect = displayAspect,
                boxW = reach.width,
                boxH = reach.height)
            val coverBox = coverBox(
                aspect = displayAspect,
                boxW = reach.width,
                boxH = reach.height)
            // Both scales are taken relative to the display-fit width, and fall back to 1 when
            // that width is 0. For example, a contained width of 80 against a display-fit width of
            // 100 gives 0.8, which is then multiplied into the overlay's own scaleX and scaleY.
            val contentScaleFit = if (displayFit.width > 0f) contained.width / displayFit.width else 1f
            val contentScaleFill = if (displayFit.width > 0f) coverBox.width / displayFit.width else 1f
            val windowScaleX = overlayTransforms.scaleX
            val windowScaleY = overlayTransforms.scaleY
            val blurVariant = overlayTransforms.copy(
                scaleX = contentScaleFit * windowScaleX,
                scaleY = contentScaleFit * windowScaleY,
            )
            val fillVariant = overlayTransforms.copy(
                scaleX = contentScaleFill * windowScaleX,
                scaleY = contentScaleFill * windowScaleY,
            )
            val overlayWindowRect = resolveOverlayWindowRect(coverAspect, frameAspect, overlayTransforms)
            // A blur backdrop is needed only when the contained size falls short of the reach by
            // more than 0.1% in either dimension. With a reach width of 1000 and a contained width
            // of 998, the gap of 2 exceeds 1, so the result is true. A gap of 0.5 gives false.
            // Only BlurFill reads this value.
            val needsBlur = reach.width - contained.width > reach.width * 0.001f ||
                reach.height - contained.height > reach.height * 0.001f
            // Letterbox uses the fit scale for both layers with no blur. BlurFill fills with the
            // cover and draws the blur at the fit scale. FillCrop uses the fill scale for both
            // layers and clips the cover.
            return when (fitMode) {
                OverlayFitMode.Letterbox -> OverlayFitLayout(
                    needsBlurFill = false,
                    coverTransforms = blurVariant,
                    blurTransforms = blurVariant,
                    clipCover = false,
                    windowRect = overlayWindowRect,
                )
                OverlayFitMode.BlurFill -> OverlayFitLayout(
                    needsBlurFill = needsBlur,
                    coverTransforms = fillVariant,
                    blurTransforms = blurVariant,
                    clipCover = false,
                    windowRect = overlayWindowRect,
                )
                OverlayFitMode.FillCrop -> OverlayFitLayout(
                    needsBlurFill = false,
                    coverTransforms = fillVariant,
                    blurTransforms = fillVariant,
                    clipCover = true,
                    windowRect = overlayWindowRect,
                )
            }
        }

        internal fun resolveSpinTerms(game: GameTile): SpinTerms {
            val coverSpinInputs = resolveCoverSpinInputs(game)
            return resolveSpinTerms(
                overlayActive = game.overlayGraphicActive,
                coverSpinEnabled = coverSpinInputs.coverSpinEnabled,
                overlaySpinEnabled = coverSpinInputs.overlaySpinEnabled,
                standaloneCoverSpinEnabled = coverSpinInputs.standaloneCoverSpinEnabled,
            )
        }

        /**
         * The names cross over: game.overlaySpinEnabled feeds coverSpinEnabled,
         * game.overlaySpinOverlayEnabled feeds overlaySpinEnabled, and game.coverSpinEnabled feeds
         * the standalone flag.
         */
        internal fun resolveCoverSpinInputs(game: GameTile): CoverSpinInputs =
            CoverSpinInputs(
                coverSpinEnabled = game.overlaySpinEnabled,
                overlaySpinEnabled = game.overlaySpinOverlayEnabled,
                standaloneCoverSpinEnabled = game.coverSpinEnabled,
            )

        internal fun resolveSpinTerms(
            overlayActive: Boolean,
            coverSpinEnabled: Boolean,
            overlaySpinEnabled: Boolean,
            standaloneCoverSpinEnabled: Boolean,
        ): SpinTerms =
            SpinTerms(
                coverSpins = standaloneCoverSpinEnabled || coverSpinEnabled && overlayActive,
                overlaySpins = overlaySpinEnabled && overlayActive,
            )

        internal fun resolveSpinActive(
            overlayActive: Boolean,
            coverSpinEnabled: Boolean,
            overlaySpinEnabled: Boolean,
            standaloneCoverSpinEnabled: Boolean,
        ): Boolean {
            val terms = resolveSpinTerms(
                overlayActive = overlayActive,
                coverSpinEnabled = coverSpinEnabled,
                overlaySpinEnabled = overlaySpinEnabled,
                standaloneCoverSpinEnabled = standaloneCoverSpinEnabled,
            )
            // True when either the cover or the overlay spins.
            return terms.coverSpins || terms.overlaySpins
        }
    }
}
