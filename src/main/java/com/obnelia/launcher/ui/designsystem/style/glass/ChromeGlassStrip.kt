/*
 * Records the blurred backdrop behind a chrome strip into one graphics layer and lets chips draw
 * their part of it. onPositioned stores the strip's screen origin, size and root bounds. record
 * then redraws the usable Haze areas into the layer, shifted into the strip's layer space, with a
 * cached render effect. drawInto later draws that layer into a chip, translated by the chip's
 * ChipGlassAnchor origin. record needs onPositioned to have run first, and drawInto draws nothing
 * until a record has succeeded.
 */
package com.obnelia.launcher.ui.designsystem.style.glass

import android.graphics.Bitmap
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.isSpecified
import androidx.compose.ui.graphics.RenderEffect
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.findRootCoordinates
import androidx.compose.ui.layout.positionOnScreen
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.roundToIntSize
import androidx.compose.ui.unit.toSize
import dev.chrisbanes.haze.HazeArea
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.HazeStyle

class ChromeGlassStrip(
    val style: HazeStyle,
    private val noiseTexture: (Float) -> Bitmap? = { null },
    private val contentZIndex: Float = 1f,
) {
    // These hold the last layer recorded successfully and the geometry offset it used. drawInto
    // reads them, and they are only replaced when tryRecord succeeds.
    private var layer: GraphicsLayer? = null
    private var contentOffset: Offset = Offset.Zero
    private var originOnScreen: Offset by mutableStateOf(Offset.Unspecified)
    private var stripSize: Size by mutableStateOf(Size.Unspecified)
    private var rootBoundsOnScreen: Rect by mutableStateOf(Rect.Zero)

    // Only record sets this. While it is false, drawInto skips the layer, so content from an
    // earlier success is not shown after a failed record.
    private var hasContent: Boolean by mutableStateOf(false)

    // The effect is rebuilt only when the density changes or the previous build returned null;
    // style and noiseTexture are fixed for each instance.
    private var cachedEffect: RenderEffect? = null
    private var cachedEffectDensity: Float = 0f

    internal fun onPositioned(coordinates: LayoutCoordinates) {
        originOnScreen = coordinates.positionOnScreen()
        stripSize = coordinates.size.toSize()
        val root = coordinates.findRootCoordinates()
        rootBoundsOnScreen = Rect(root.positionOnScreen(), root.size.toSize())
    }

    internal fun record(
        drawScope: ContentDrawScope,
        state: HazeState,
        layer: GraphicsLayer,
    ) {
        // The state is written only when the outcome flips between success and failure.
        val recorded = tryRecord(drawScope, state, layer)
        if (hasContent != recorded) {
            hasContent = recorded
        }
    }

    private fun tryRecord(
        drawScope: ContentDrawScope,
        hazeState: HazeState,
        target: GraphicsLayer,
    ): Boolean {
        // Each early return false leaves layer and contentOffset unchanged, but record then clears
        // hasContent, so that content is hidden.
        if (target.isReleased) return false
        val geometry =
            stripLayerGeometry(
                originOnScreen,
                stripSize,
                blurRadiusPx(drawScope),
                rootBoundsOnScreen,
            ) ?: return false

        val areas = usableAreas(hazeState)
        if (areas.isEmpty()) return false

        // A null from GlassRenderEffect.createOrNull means there is no effect to apply, so nothing
        // is recorded.
        val effect = renderEffect(drawScope) ?: return false
        val fillColor = style.backgroundFillOrNull()

        val origin = originOnScreen
        val geometryOffset = geometry.contentOffset
        with(drawScope) {
            target.record(geometry.size.roundToIntSize()) {
                if (fillColor != null) {
                    drawRect(fillColor)
                }

                // Haze area content is positioned in screen space; shift it into the strip's layer space.
                val translationX = geometryOffset.x - origin.x
                val translationY = geometryOffset.y - origin.y
                drawContext.transform.translate(translationX, translationY)
                try {
                    for (area in areas) {
                        val areaPosition = area.positionOnScreen
                        val areaLayer = area.contentLayer ?: continue
                        // Each area's translation is undone in finally, so a drawLayer that throws
                        // does not leave the next area offset.
                        drawContext.transform.translate(areaPosition.x, areaPosition.y)
                        try {
                            drawLayer(areaLayer)
                        } finally {
                            drawContext.transform.translate(-areaPosition.x, -areaPosition.y)
                        }
                    }
                } finally {
                    drawContext.transform.translate(-translationX, -translationY)
                }
            }
        }

        target.clip = false
        // The effect is assigned only when it differs, because the cached effect is usually the
        // same object as last time.
        if (target.renderEffect != effect) {
            target.renderEffect = effect
        }
        layer = target
        contentOffset = geometryOffset
        return true
    }

    internal fun drawInto(
        drawScope: ContentDrawScope,
        anchor: ChipGlassAnchor,
    ) {
        val chipOrigin = anchor.originOnScreen
        val origin = originOnScreen
        val lyr = layer
        if (lyr != null && hasContent && !lyr.isReleased) {
            // The offset needs both origins, so a chip that has no origin yet, or a strip that has
            // not been positioned, draws nothing.
            if (!chipOrigin.isSpecified) return
            if (!origin.isSpecified) return
            val offset = sharedLayerTranslation(origin, chipOrigin, contentOffset)
            drawScope.drawContext.transform.translate(offset.x, offset.y)
            try {
                drawScope.drawLayer(lyr)
            } finally {
                drawScope.drawContext.transform.translate(-offset.x, -offset.y)
            }
        }
    }

    private fun usableAreas(hazeState: HazeState): List<HazeArea> {
        val all = hazeState.areas
        if (all.isEmpty()) return emptyList()
        return all
            .filter {
                val contentLayer = it.contentLayer
                (it.zIndex == 0f || it.zIndex == contentZIndex) &&
                    contentLayer != null &&
                    !contentLayer.isReleased &&
                    contentLayer.size.width > 0 &&
                    contentLayer.size.height > 0 &&
                    it.positionOnScreen.isSpecified
            }.sortedBy { it.zIndex }
    }

    private fun blurRadiusPx(density: Density): Float {
        val rawRadius = style.blurRadius
        // A NaN blur radius, such as an unspecified Dp, is treated as zero.
        val radius = if (rawRadius.value.isNaN()) 0.dp else rawRadius
        return with(density) { radius.toPx() }
    }

    private fun renderEffect(density: Density): RenderEffect? {
        if (cachedEffect != null &&
            cachedEffectDensity == density.density
        ) {
            return cachedEffect
        }
        cachedEffect =
            GlassRenderEffect.createOrNull(
                style,
                density,
                noiseTexture,
            )
        cachedEffectDensity = density.density
        return cachedEffect
    }
}
