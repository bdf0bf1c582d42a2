/*
 * Provides the focus memory to composition, or null when none is supplied.
 */
@file:JvmName("SettingsOverlayFocusRestoreKt")

package com.obnelia.launcher.ui.modifiers

import androidx.compose.runtime.staticCompositionLocalOf

val LocalSettingsOverlayFocusMemory = staticCompositionLocalOf<SettingsOverlayFocusMemory?> { null }
