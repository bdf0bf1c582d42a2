/*
 * Describes one media item to preload: its uri, memory cache key and cover flag.
 */
package com.obnelia.launcher.ui.home.viewmodels

data class SlideMediaWarm(
    val uri: String,
    val memoryCacheKey: String,
    val isCover: Boolean
)
