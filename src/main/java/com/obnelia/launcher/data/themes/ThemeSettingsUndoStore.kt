/*
 * Suspending contract for reading, writing and clearing one stored theme-settings undo snapshot.
 */
package com.obnelia.launcher.data.themes

import com.obnelia.launcher.domain.theme.ThemeSettingsUndoSnapshot

interface ThemeSettingsUndoStore {
    suspend fun read(): ThemeSettingsUndoSnapshot?
    suspend fun write(snapshot: ThemeSettingsUndoSnapshot)
    suspend fun clear()
}
