package com.obnelia.launcher.ui

import androidx.compose.runtime.staticCompositionLocalOf

/** True inside the secondary display's window, false on the main screen. */
val LocalIsSecondaryDisplay = staticCompositionLocalOf { false }
