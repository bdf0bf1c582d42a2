/*
 * Marks whether a media item is still loading, has loaded, or failed.
 */
package com.obnelia.launcher.ui.home

internal enum class MediaLoadState { Loading, Success, Error }
