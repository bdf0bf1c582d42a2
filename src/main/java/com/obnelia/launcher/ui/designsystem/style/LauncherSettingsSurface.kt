/*
 * Gives settings code a single entry point whose look comes from the component set provided
 * through LocalLauncherComponents.
 */
package com.obnelia.launcher.ui.designsystem.style

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape

/**
 * Settings card/row wrapper that delegates to the active [LocalLauncherComponents] implementation.
 */
@Composable
fun LauncherSettingsSurface(
    role: SettingsSurfaceRole,
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    enabled: Boolean = true,
    shape: Shape = MaterialTheme.shapes.medium,
    containerColor: Color? = null,
    contentColor: Color? = null,
    content: @Composable BoxScope.() -> Unit,
) {
    // The order here differs from the wrapper's own parameters: selected and enabled come before
    // modifier. Any change to the SettingsSurface signature must keep these positions matched, and
    // the null colours pass through unchanged.
    LocalLauncherComponents.current.SettingsSurface(
        role,
        selected,
        enabled,
        modifier,
        shape,
        containerColor,
        contentColor,
        content,
    )
}
