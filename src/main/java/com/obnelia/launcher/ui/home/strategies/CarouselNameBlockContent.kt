/*
 * Wraps a composable name slot so callers invoke it with no arguments, always passing the bare
 * Modifier.
 */
package com.obnelia.launcher.ui.home.strategies

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal class CarouselNameBlockContent(
    private val name: @Composable (Modifier) -> Unit,
) {
    @Composable
    operator fun invoke() {
        name(Modifier)
    }
}
