@file:JvmName("QuickOptionsTeleportKt")

package com.obnelia.launcher.ui.home.quickoptions

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Wraps a nullable teleport [destination] into a callback that routes it through
 * [QuickOptionsTeleport.leaveFor]; returns `null` when there is no destination.
 */
internal fun QuickOptionsTeleport.afterExitAnimation(
    destination: (() -> Unit)?,
    requestDismiss: () -> Unit,
): (() -> Unit)? = destination?.let { { leaveFor(it, requestDismiss) } }

/** Remembers one [QuickOptionsTeleport] for the lifetime of the calling composition. */
@Composable
internal fun rememberQuickOptionsTeleport(): QuickOptionsTeleport = remember { QuickOptionsTeleport() }
