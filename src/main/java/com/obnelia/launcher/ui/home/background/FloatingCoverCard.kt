/*
 * Holds one placed cover as immutable values: its source, position, depth, speed, horizontal drift
 * and rotation.
 */
package com.obnelia.launcher.ui.home.background

internal data class FloatingCoverCard(
    val instanceId: Long,
    val source: FloatingCoverSource,
    val x: Float,
    val y: Float,
    val depth: Float,
    val speed: Float,
    val xDrift: Float,
    val rotationDegrees: Float,
)
