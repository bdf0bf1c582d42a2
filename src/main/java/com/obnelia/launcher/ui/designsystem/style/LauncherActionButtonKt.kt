package com.obnelia.launcher.ui.designsystem.style

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The default is 24dp on each side and 10dp top and bottom. Call sites override it per button.
 */
private val DefaultActionButtonContentPadding = PaddingValues(horizontal = 24.dp, vertical = 10.dp)

/**
 * Behavior wrapper: a thin delegator over the scheme action button so call sites are stable
 * regardless of scheme. Styling stays inside scheme renderers.
 */
@Composable
fun LauncherActionButton(
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    shape: Shape = LauncherCapsuleShape,
    contentPadding: PaddingValues = DefaultActionButtonContentPadding,
    height: Dp? = null,
    content: @Composable RowScope.() -> Unit,
) {
    // The scheme is resolved at the call site. Arguments are passed by position, so their order
    // must match actionButton's parameter order.
    LocalLauncherComponents.current.ActionButton(
        enabled,
        onClick,
        modifier,
        shape,
        contentPadding,
        height,
        content,
    )
}
