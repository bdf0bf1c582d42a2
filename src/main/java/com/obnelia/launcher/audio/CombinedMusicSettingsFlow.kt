/*
 * Combines six settings flows into one stream of MusicSettings, emitting whenever any source emits
 * once all have emitted at least once. The array order fixes each value's meaning, and the casts
 * are unchecked, so a mismatched type throws ClassCastException during collection.
 */
package com.obnelia.launcher.audio

import com.obnelia.launcher.audio.BackgroundMusicManager.MusicSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine

internal class CombinedMusicSettingsFlow(
        private val flows: Array<Flow<Any?>>
    ) : Flow<MusicSettings> {

        override suspend fun collect(collector: FlowCollector<MusicSettings>) {
            combine(*flows) {
                    val enabled = it[0] as Boolean
                    val defaultUri = it[1] as String?
                    val volume = it[2] as Float
                    val restart = it[3] as Boolean
                    val override = it[4] as String?
                    val gameOverride = it[5] as String?
                    // A game override wins over a platform override, which wins over the default track
                    val resolved = gameOverride?.takeIf { uri -> uri.isNotBlank() }
                        ?: override?.takeIf { uri -> uri.isNotBlank() }
                        ?: defaultUri
                    // Blank overrides fall through to the next choice, and volume is clamped, so
                    // 1.4 becomes 1 and -0.2 becomes 0.
                    MusicSettings(
                        enabled,
                        resolved,
                        volume.coerceIn(0f, 1f),
                        restart
                    )
            }.collect(collector)
        }
}
