/*
 * Provides the router to composition, or null when none is supplied.
 */
@file:JvmName("RightStickScrollRouterKt")

package com.obnelia.launcher.ui.modifiers

import androidx.compose.runtime.staticCompositionLocalOf

val LocalRightStickScrollRouter = staticCompositionLocalOf<RightStickScrollRouter?> { null }
