/*
 * A Compose State<Float> whose value is fixed at construction and never changes.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.runtime.State

internal data class ConstantFloatState(
    override val value: Float,
) : State<Float>
