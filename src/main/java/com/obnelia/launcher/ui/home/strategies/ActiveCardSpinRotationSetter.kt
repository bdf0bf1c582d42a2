/*
 * Stores a spin-rotation provider on the shared grid strategy, but only for the active card; other
 * cards ignore it.
 */
package com.obnelia.launcher.ui.home.strategies

internal class ActiveCardSpinRotationSetter(
    private val isActive: Boolean,
    private val strategy: FlexibleGridViewStrategy
) : (() -> Float?) -> Unit {
    override fun invoke(rotation: () -> Float?) {
        if (isActive) {
            strategy.activeCardSpinRotation = rotation
        }
    }
}
