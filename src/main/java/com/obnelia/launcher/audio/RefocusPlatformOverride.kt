/*
 * After a debounce, reloads the focused platform's music override and reports it only if it
 * differs from the current one.
 */
package com.obnelia.launcher.audio

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun BackgroundMusicManager.refocusPlatformOverride(entry: Pair<String?, Float>) {
        val (refocusKey, refocusSeconds) = entry
        if (refocusKey == null && platformOverrideUri.value == null) return
        // Debounce: only act if the same platform is still focused after the delay
        val refocusDelay = (refocusSeconds.coerceIn(0.2f, 2.5f) * 1000f).toLong()
        // The float is in seconds, clamped to 0.2 to 2.5, so 0.1 waits 200 ms and 3.0 waits 2500
        // ms.
        delay(refocusDelay)
        if (focusedPlatformId.value != refocusKey) return
        val resolvedOverride = if (refocusKey != null) {
            withContext(Dispatchers.IO) {
                platformRepository.getPlatformById(refocusKey)?.backgroundMusicUri
            }?.takeIf { it.isNotBlank() }
        } else {
            null
        }
        // Checked again because focus may have moved during the IO lookup.
        if (focusedPlatformId.value != refocusKey) return
        if (platformOverrideUri.value != resolvedOverride) {
            // The callback still sees the old value in platformOverrideUri, since that field is
            // only updated afterwards.
            onOverrideRefocused(resolvedOverride, appSettingsRepository.backgroundMusicRestartPlatformOnFocus.value)
            platformOverrideUri.value = resolvedOverride
        }
}
