/*
 * Supplies a suspend loader that always returns an empty list.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.audio.BackgroundAudioFile

internal suspend fun loadEmptyBackgroundAudioFiles(): List<BackgroundAudioFile> = emptyList()
