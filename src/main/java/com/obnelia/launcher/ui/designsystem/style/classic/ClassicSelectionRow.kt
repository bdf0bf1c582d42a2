/*
 * Draws a selectable container: when selected it fills the caller's shape with the theme's primary
 * container color and gives its content the matching on-container color; otherwise the background
 * stays transparent and content uses the on-surface color.
 */
package com.obnelia.launcher.ui.designsystem.style.classic

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp

// borderWidth is part of the signature but is not used here.
@Composable
fun ClassicSelectionRowImpl(
    selected: Boolean,
    modifier: Modifier,
    shape: Shape,
    borderWidth: Dp,
    content: @Composable () -> Unit,
) {
    val backgroundColor =
        if (selected) MaterialTheme.colorScheme.primaryContainer
        else Color.Transparent
    val resolvedContentColor =
        if (selected) {
            MaterialTheme.colorScheme.onPrimaryContainer
        } else {
            MaterialTheme.colorScheme.onSurface
        }
    // The fill is chained after the caller's modifier, so padding the caller sets shrinks the area
    // the background covers.
    val resolvedModifier = modifier.background(backgroundColor, shape)

    Box(modifier = resolvedModifier, contentAlignment = Alignment.TopStart) {
        // Providing LocalContentColor lets text and icons inside content take the resolved color
        // without receiving it as a parameter.
        CompositionLocalProvider(LocalContentColor provides resolvedContentColor) { content() }
    }
}
