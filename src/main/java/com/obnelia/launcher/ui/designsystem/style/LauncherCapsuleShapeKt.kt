package com.obnelia.launcher.ui.designsystem.style

import androidx.compose.foundation.shape.RoundedCornerShape

/** Canonical pill shape. */
val LauncherCapsuleShape = RoundedCornerShape(percent = 50)
