/*
 * Models a fallback icon as either an Android drawable resource id or a Compose vector image.
 */
package com.obnelia.launcher.ui.home

import androidx.annotation.DrawableRes
import androidx.compose.ui.graphics.vector.ImageVector

sealed interface PlatformFallbackIcon {
    data class Drawable(@DrawableRes val resourceId: Int) : PlatformFallbackIcon
    data class Vector(val imageVector: ImageVector) : PlatformFallbackIcon
}
