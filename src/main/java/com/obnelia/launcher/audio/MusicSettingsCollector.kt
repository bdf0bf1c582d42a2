/*
 * Forwards each emitted MusicSettings to the manager's applySettings, one at a time in emission
 * order.
 */
package com.obnelia.launcher.audio

import com.obnelia.launcher.audio.BackgroundMusicManager.MusicSettings
import kotlinx.coroutines.flow.FlowCollector

internal class MusicSettingsCollector(private val manager: BackgroundMusicManager) : FlowCollector<MusicSettings> {

        override suspend fun emit(settings: MusicSettings) {
            manager.applySettings(settings)
        }
}
