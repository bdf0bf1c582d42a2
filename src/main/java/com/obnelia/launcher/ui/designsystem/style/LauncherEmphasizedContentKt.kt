/*
 * Wraps content in the active style's emphasis treatment.
 */
@file:JvmName("LauncherEmphasizedContentKt")

package com.obnelia.launcher.ui.designsystem.style

import androidx.compose.runtime.Composable

@Composable
fun LauncherEmphasizedContent(
    content: @Composable () -> Unit,
) {
    // This resolves from the nearest provider, and defaults to classic.
    LocalLauncherComponents.current.EmphasizedContent(content)
}
