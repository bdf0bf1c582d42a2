/*
 * Bundles background music values into one immutable record: nullable source paths, on and
 * focus-restart flags, volume, override delay and selection text.
 */
package com.obnelia.launcher.ui.home.settings.sections

/**
 * As a data class it compares by value, and a change means building a new instance with copy().
 */
internal data class BackgroundMusicCardState(
    val assetsBasePath: String?,
    val backgroundMusicUri: String?,
    val backgroundMusicEnabled: Boolean,
    val backgroundMusicLooping: Boolean,
    val backgroundMusicRestartPlatformOnFocus: Boolean,
    val backgroundMusicRestartGameOnFocus: Boolean,
    val backgroundMusicVolume: Float,
    val backgroundMusicOverrideDelaySeconds: Float,
    val hasAnyBackgroundMusicSource: Boolean,
    val selectionText: String
)
