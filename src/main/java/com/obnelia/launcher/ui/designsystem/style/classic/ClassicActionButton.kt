/*
 * Renders a Material 3 filled button in the theme's primary color, with the option to turn off the
 * framework's minimum interactive size. The button is built once as a lambda and then composed in
 * one of two ways. It is composed directly when no touch target is given. Otherwise it is composed
 * inside a provider that sets LocalMinimumInteractiveComponentSize to 0.dp.
 */
package com.obnelia.launcher.ui.designsystem.style.classic

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LocalMinimumInteractiveComponentSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
internal fun ClassicActionButtonImpl(
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier,
    shape: Shape,
    contentPadding: PaddingValues,
    minimumButtonTouchTarget: Dp?,
    content: @Composable RowScope.() -> Unit,
) {
    // Holding the Button in a lambda lets both branches below compose the same button without
    // repeating its arguments.
    val buttonContent: @Composable () -> Unit = {
        Button(
            onClick = onClick,
            modifier = modifier,
            enabled = enabled,
            shape = shape,
            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary),
            contentPadding = contentPadding,
            content = content,
        )
    }

    if (minimumButtonTouchTarget != null) {
        // A set touch target turns off the default minimum interactive size
        CompositionLocalProvider(
            LocalMinimumInteractiveComponentSize provides 0.dp,
        ) {
            buttonContent()
        }
    } else {
        // With no touch target given, the inherited minimum interactive size from the surrounding
        // composition still applies.
        buttonContent()
    }
}
