package com.obnelia.launcher.ui.overlay

import androidx.compose.ui.geometry.Rect
import kotlin.math.pow
import kotlin.math.sin

/**
 * Pure geometry/alpha math for the launch-card flip, extracted from the layout so
 * the face-visibility rule and the flight geometry can be unit-tested without a
 * live Compose composition. Uses nothing from `androidx.compose` beyond
 * `geometry.Rect`, so it is deterministic and easy to assert on.
 */
object CardFlipMath {

    /**
     * Full rotation in degrees for the open flip. The direction is chosen by the
     * source card's horizontal position: a card right of the switch point turns
     * toward +180, any other card (or an unknown screen width) toward -180.
     */
    fun openRotationDegrees(
        sourceCenterX: Float,
        screenWidth: Float,
        motionSpec: CardFlipMotionSpec = CardFlipTuning.ACTIVE,
    ): Float =
        if (screenWidth > 0f && sourceCenterX > screenWidth * motionSpec.flipDirectionSwitchFraction) {
            180f
        } else {
            -180f
        }

    /** Source-surface pivot across the flip axis; 0.5 is the center for centered cards. */
    fun flipAxisPivotFraction(
        sourceCenterX: Float,
        screenWidth: Float,
        motionSpec: CardFlipMotionSpec = CardFlipTuning.ACTIVE,
    ): Float {
        if (screenWidth <= 0f) return 0.5f
        val center = (sourceCenterX / screenWidth).coerceIn(0f, 1f)
        val lowerHold = 0.5f - motionSpec.axisPivotCenterZone
        val upperHold = 0.5f + motionSpec.axisPivotCenterZone
        return when {
            center < lowerHold -> {
                // travel is 0 at the hold edge and 1 at the screen edge. For example, with zone
                // 0.1, lowerHold is 0.4, a center of 0.2 gives travel 0.5, and the pivot is 0.5 -
                // maxShift * 0.5.
                val travel = (lowerHold - center) / lowerHold
                0.5f - motionSpec.axisPivotMaxShift * travel
            }
            center > upperHold -> {
                // This mirrors the left side: travel runs 0..1 from upperHold to the right screen
                // edge.
                val travel = (center - upperHold) / (1f - upperHold)
                0.5f + motionSpec.axisPivotMaxShift * travel
            }
            else -> 0.5f
        }
    }

    /**
     * True when the FRONT face is the one the user sees at [flipDegrees], i.e. the
     * turn has not passed the 90-degree edge-on point.
     */
    fun frontFaceVisible(flipDegrees: Float): Boolean = kotlin.math.abs(flipDegrees) <= FLIP_MIDPOINT_DEGREES

    /**
     * True when the BACK face is the one the user sees at [flipDegrees]. This is the
     * exact complement of [frontFaceVisible]; a card is never seen from both sides at
     * once.
     */
    fun backFaceVisible(flipDegrees: Float): Boolean = kotlin.math.abs(flipDegrees) > FLIP_MIDPOINT_DEGREES

    /**
     * Perspective camera distance is measured in Compose density units, while the
     * card surface is measured in pixels.
     */
    fun perspectiveCameraDistance(
        renderedSurfaceWidth: Float,
        density: Float,
        motionSpec: CardFlipMotionSpec = CardFlipTuning.ACTIVE,
    ): Float {
        val rawPixels = maxOf(renderedSurfaceWidth, 1f) * motionSpec.cameraDistanceFactor
        // Densities below 1 are treated as 1, so the divisor is never below 160.
        val pixelsPerDensity = maxOf(density, 1f)
        // The floor applies in pixels before the unit conversion. For example, 2400 raw pixels at
        // density 3 gives 2400 / (3 * 160) = 5.
        return rawPixels.coerceAtLeast(CAMERA_DISTANCE_FLOOR_PX) / (pixelsPerDensity * CAMERA_UNIT_PX_PER_DENSITY)
    }

    /**
     * Maps the flight fraction to rotation progress [0, 1]; after easing, the turn
     * reaches its half (edge-on) at the spec's edge-on flight fraction.
     */
    fun rotationFraction(
        flight: Float,
        motionSpec: CardFlipMotionSpec = CardFlipTuning.ACTIVE,
    ): Float {
        // The lead exponent reshapes timing before the split; flight 0 and 1 still map to 0 and 1.
        val eased = flight
            .coerceIn(0f, 1f)
            .toDouble()
            .pow(motionSpec.rotationLeadExponent.toDouble())
            .toFloat()
        val edgeOn = motionSpec.edgeOnFlightFraction
        // The mapping is piecewise linear, so eased == edgeOn lands exactly on 0.5. For example,
        // with edgeOn 0.4, eased 0.2 gives 0.25 and eased 0.7 gives 0.5 + (0.3 / 0.6) * 0.5 =
        // 0.75.
        return if (eased <= edgeOn) {
            (eased / edgeOn) * HALF_TURN
        } else {
            HALF_TURN + ((eased - edgeOn) / (1f - edgeOn)) * HALF_TURN
        }
    }

    /** The card returns toward its landed footprint during the first half-turn. */
    fun shapeFraction(rotationFraction: Float): Float =
        smoothstep((rotationFraction.coerceIn(0f, 1f) * 2f).coerceIn(0f, 1f))

    /** 0 at rest and when landed, 1 at edge-on. */
    fun turnDepth(rotationFraction: Float): Float =
        sin(Math.PI * rotationFraction.coerceIn(0f, 1f))
            .toFloat()
            .coerceIn(0f, 1f)

    /**
     * NaN fails the comparison and infinities exceed MAX_VALUE, so only finite positive sizes
     * pass.
     */
    private fun isUsableExtent(value: Float): Boolean =
        kotlin.math.abs(value) <= Float.MAX_VALUE && value > 0f

    /**
     * This expresses the source radius in target space using the smaller adapter scale, never
     * below 1, then blends toward the target radius by flight.
     */
    fun targetSpaceCornerRadius(
        sourceRadius: Float,
        targetRadius: Float,
        frontAdapterScaleX: Float,
        frontAdapterScaleY: Float,
        flight: Float,
    ): Float = lerp(
        sourceRadius * Math.min(frontAdapterScaleX, frontAdapterScaleY).coerceAtLeast(1f),
        targetRadius,
        flight.coerceIn(0f, 1f),
    )

    /**
     * This is the inverse of targetSpaceCornerRadius's scaling, using the same floor of 1, so the
     * two round-trip.
     */
    fun frontSpaceCornerRadius(
        targetSpaceRadius: Float,
        frontAdapterScaleX: Float,
        frontAdapterScaleY: Float,
    ): Float = targetSpaceRadius / Math.min(frontAdapterScaleX, frontAdapterScaleY).coerceAtLeast(1f)

    /** Centers a window of the given size on the screen. */
    fun centeredWindowBounds(
        screenWidth: Float,
        screenHeight: Float,
        windowWidth: Float,
        windowHeight: Float,
    ): Rect {
        // A window larger than the screen gets negative left or top values.
        val left = ((screenWidth - windowWidth) / 2f)
        val top = ((screenHeight - windowHeight) / 2f)
        return Rect(left, top, left + windowWidth, top + windowHeight)
    }

    /** Moves a measured host rect without altering its size. */
    fun recenter(
        bounds: Rect,
        centerX: Float,
        centerY: Float,
    ): Rect {
        val halfWidth = (bounds.right - bounds.left) / 2f
        val halfHeight = (bounds.bottom - bounds.top) / 2f
        return Rect(
            centerX - halfWidth,
            centerY - halfHeight,
            centerX + halfWidth,
            centerY + halfHeight,
        )
    }

    /**
     * Resolves the flight frame from the [flight] fraction [0, 1]. The rotation is
     * eased through [rotationFraction] and its direction comes from
     * [openRotationDegrees]; the faces switch at the 90-degree edge-on point. When the
     * source cannot fly, the frame falls back to an unrotated crossfade, and when the
     * target is missing or degenerate the surface keeps its identity geometry. The
     * scrim follows [flight]. Pure and deterministic (no composition).
     */
    fun computeFrame(
        flight: Float,
        usesFlight: Boolean,
        hasSource: Boolean,
        hasTarget: Boolean,
        sourceWidth: Float,
        sourceHeight: Float,
        sourceCenterX: Float,
        sourceCenterY: Float,
        targetWidth: Float,
        targetHeight: Float,
        targetCenterX: Float,
        targetCenterY: Float,
        scrimMaxAlpha: Float,
        screenWidth: Float = 0f,
        motionSpec: CardFlipMotionSpec = CardFlipTuning.ACTIVE,
    ): CardFlipFrame {
        val clamped = flight.coerceIn(0f, 1f)
        // A capture with no measured, finite source frame has nothing to rotate.
        val sourceUsable = usesFlight &&
            isUsableExtent(sourceWidth) &&
            isUsableExtent(sourceHeight) &&
            kotlin.math.abs(sourceCenterX).isFinite() &&
            kotlin.math.abs(sourceCenterY).isFinite()
        // Without a usable target the card still rotates, but the surface keeps identity geometry
        // and a centered pivot.
        val frameUsable = sourceUsable && hasSource && hasTarget &&
            isUsableExtent(targetWidth) && isUsableExtent(targetHeight)
        val progress = rotationFraction(clamped, motionSpec)
        val shape = shapeFraction(progress)
        val direction = openRotationDegrees(sourceCenterX, screenWidth, motionSpec)
        // Direction is computed regardless, but a non-flying capture gets angle 0.
        val angle = if (sourceUsable) direction * progress else 0f
        val pivotFraction = if (frameUsable) {
            flipAxisPivotFraction(sourceCenterX, screenWidth, motionSpec)
        } else 0.5f
        val surface = surfaceGeometry(
            canFly = frameUsable,
            shapeFraction = shape,
            axisPivot = pivotFraction,
            sourceWidth = sourceWidth,
            sourceHeight = sourceHeight,
            sourceCenterX = sourceCenterX,
            sourceCenterY = sourceCenterY,
            targetWidth = targetWidth,
            targetHeight = targetHeight,
            targetCenterX = targetCenterX,
            targetCenterY = targetCenterY,
        )
        val alphas = faceAlphas(sourceUsable, angle, clamped)
        // Depth is zero in the fallback, so the face shade is zero too.
        val depth = if (sourceUsable) turnDepth(progress) else 0f
        // Arguments are positional, so their order must match the CardFlipFrame constructor.
        return CardFlipFrame(
            angle,
            alphas.front,
            alphas.back,
            scrimMaxAlpha * clamped,
            if (sourceUsable) shape else clamped,
            surface.scaleX,
            surface.scaleY,
            surface.translationX,
            surface.translationY,
            surface.frontAdapterScaleX,
            surface.frontAdapterScaleY,
            if (sourceUsable) motionSpec.faceShadeMaxAlpha * depth else 0f,
            depth,
            angle <= 0f,
            pivotFraction,
        )
    }

    private data class FaceAlphas(
        val front: Float,
        val back: Float,
    )

    private fun faceAlphas(
        usesFlight: Boolean,
        angle: Float,
        flight: Float,
    ): FaceAlphas =
        if (!usesFlight) {
            /**
             * In the fallback the front stays hidden and the back crossfades in with flight.
             */
            FaceAlphas(front = 0f, back = flight)
        } else if (frontFaceVisible(angle)) {
            // Exactly 90 degrees still counts as front, matching frontFaceVisible.
            FaceAlphas(front = 1f, back = 0f)
        } else {
            FaceAlphas(front = 0f, back = 1f)
        }

    private data class SurfaceGeometry(
        val scaleX: Float,
        val scaleY: Float,
        val translationX: Float,
        val translationY: Float,
        val frontAdapterScaleX: Float,
        val frontAdapterScaleY: Float,
    )

    private fun surfaceGeometry(
        canFly: Boolean,
        shapeFraction: Float,
        axisPivot: Float,
        sourceWidth: Float,
        sourceHeight: Float,
        sourceCenterX: Float,
        sourceCenterY: Float,
        targetWidth: Float,
        targetHeight: Float,
        targetCenterX: Float,
        targetCenterY: Float,
    ): SurfaceGeometry {
        if (!canFly) {
            // Unit scales and zero translation leave the surface at its laid-out position.
            return SurfaceGeometry(1f, 1f, 0f, 0f, 1f, 1f)
        }
        /**
         * The settled scale makes the target-sized shell match the source at shape 0. For example,
         * a 200 source on an 800 target gives 0.25, which lerps to 1 by edge-on.
         */
        val settledScaleX = if (targetWidth > 0f) sourceWidth / targetWidth else 1f
        val settledScaleY = if (targetHeight > 0f) sourceHeight / targetHeight else 1f
        val scaleX = lerp(settledScaleX, 1f, shapeFraction)
        val scaleY = lerp(settledScaleY, 1f, shapeFraction)
        val landedWidth = targetWidth * scaleX
        val landedHeight = targetHeight * scaleY
        /**
         * overlapFactor compares the scaled shell with the source size. At shape 0 it is 1 and the
         * adapter scale is 1/scaleX, undoing the shell scale so front content keeps source pixels.
         * For example, with a 0.25 scale the adapter is 4.
         */
        val overlapFactor = Math.min(
            landedWidth / sourceWidth.coerceAtLeast(1f),
            landedHeight / sourceHeight.coerceAtLeast(1f),
        )
        val pivotDelta = axisPivot - 0.5f
        /**
         * The axis lerps from the source's pivot line to the landed one. With pivot 0.5 the
         * translation reduces to (sourceCenterX - targetCenterX) * (1 - shape).
         */
        val sourceAxisX = sourceCenterX + sourceWidth * pivotDelta
        val landedAxisX = (axisPivot - 0.5f) * targetWidth + targetCenterX
        val axisX = lerp(sourceAxisX, landedAxisX, shapeFraction)
        // Translation is measured against the flip axis of the target-sized shell.
        val settledTranslationX = axisX - (targetCenterX + pivotDelta * targetWidth)
        return SurfaceGeometry(
            scaleX = scaleX,
            scaleY = scaleY,
            translationX = settledTranslationX,
            translationY = (sourceCenterY - targetCenterY) * (1f - shapeFraction),
            // Separate settle for the front block: its content keeps source pixel size
            // while its outer shell follows the scaled target.
            frontAdapterScaleX = overlapFactor / scaleX,
            frontAdapterScaleY = overlapFactor / scaleY,
        )
    }

    private fun lerp(start: Float, stop: Float, amount: Float): Float =
        start + (stop - start) * amount

    /**
     * This expects input in [0, 1], which callers clamp; for example, 0.5 maps to 0.5.
     */
    private fun smoothstep(value: Float): Float = value * value * (3f - 2f * value)

    private const val HALF_TURN = 0.5f
    private const val CENTER_PIVOT = 0.5f

    // 3D camera geometry.
    /** Android camera units corresponding to one Compose density unit. */
    private const val CAMERA_UNIT_PX_PER_DENSITY = 160f

    /** Lower bound for the raw camera distance, in pixels. */
    private const val CAMERA_DISTANCE_FLOOR_PX = 900f

    /** Rotation of a fully opened card. */
    const val OPEN_ROTATION_DEGREES = -180f

    /** The frontmost face changes where the face basis makes cos(angle) cross zero. */
    const val FLIP_MIDPOINT_DEGREES = 90f
}
