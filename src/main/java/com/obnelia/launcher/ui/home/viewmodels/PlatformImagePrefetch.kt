/*
 * Describes one image to preload by role, size, URI and memory-cache key.
 */
package com.obnelia.launcher.ui.home.viewmodels

import coil.size.Size

internal data class PlatformImagePrefetch(
    val role: String,
    val size: Size,
    val uri: String,
    val memoryCacheKey: String
)
