/*
 * Holds a routed value flow together with the attach and close callbacks its creator supplies.
 */
package com.obnelia.launcher.ui.modifiers

import kotlinx.coroutines.flow.Flow

class RightStickScrollLayer(
    val events: Flow<Float>,
    private val onAttach: () -> Unit,
    private val onClose: () -> Unit
) {
    fun attach() = onAttach()
    fun close() = onClose()
}
