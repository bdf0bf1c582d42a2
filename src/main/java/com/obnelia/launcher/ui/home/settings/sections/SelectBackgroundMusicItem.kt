/*
 * Passes a library pick to the select callback, pairing the target's platform id, which may be
 * null, with the file's uri.
 */
package com.obnelia.launcher.ui.home.settings.sections

import com.obnelia.launcher.audio.BackgroundAudioFile

internal suspend fun selectBackgroundMusicItem(
    onSelectPlatformBackgroundMusic: suspend (String?, String) -> Unit,
    selectedTarget: LibraryTarget,
    item: BackgroundAudioFile
) {
    onSelectPlatformBackgroundMusic(selectedTarget.platformId, item.uri)
}
