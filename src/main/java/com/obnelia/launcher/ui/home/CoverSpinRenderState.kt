/*
 * Bundles two Compose State values, a rotation float and a transform-active flag, into one holder.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.runtime.State

data class CoverSpinRenderState(
    val rotation: State<Float>,
    val transformActive: State<Boolean>,
)
