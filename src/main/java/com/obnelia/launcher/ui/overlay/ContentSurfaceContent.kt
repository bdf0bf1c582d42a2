/*
 * Wraps content in a no-argument composable that calls it with the supplied requestDismiss
 * callback.
 */
package com.obnelia.launcher.ui.overlay

import androidx.compose.runtime.Composable

private fun ContentSurfaceContent(
    content: @Composable (requestDismiss: () -> Unit) -> Unit,
    requestDismiss: () -> Unit,
): @Composable () -> Unit =
    {
        content(requestDismiss)
    }
