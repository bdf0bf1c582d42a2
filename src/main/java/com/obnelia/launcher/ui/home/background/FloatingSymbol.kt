/*
 * Holds one floating symbol; position and rotation change in place, while size, speeds and drift
 * stay fixed.
 */
package com.obnelia.launcher.ui.home.background

internal data class FloatingSymbol(
    val type: SymbolType,
    var x: Float,
    var y: Float,
    val sizeBase: Float,
    val speed: Float,
    val rotationSpeed: Float,
    val horizontalDrift: Float,
    var rotation: Float,
)
