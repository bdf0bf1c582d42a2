/*
 * Holds a single title text shadow built from the standard readability level.
 */
package com.obnelia.launcher.ui.designsystem.style

import androidx.compose.ui.graphics.Shadow

val launcherTitleTextShadow: Shadow = readableTextShadow(TextReadability.Standard)
