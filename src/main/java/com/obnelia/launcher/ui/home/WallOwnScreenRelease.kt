package com.obnelia.launcher.ui.home

import androidx.compose.runtime.DisposableEffectResult
import com.obnelia.launcher.ui.home.slidelayout.SlideLayoutEditorSessionStore
import com.obnelia.launcher.ui.home.slidelayout.SlideSurface

/**
 * Releases the Wall's own-screen claim on [surface] in [store] when disposed.
 */
class WallOwnScreenRelease(
    private val store: SlideLayoutEditorSessionStore,
    private val surface: SlideSurface,
) : DisposableEffectResult {
    /**
     * Runs when the owning effect leaves composition or its keys change. It releases only this
     * surface's claim.
     */
    override fun dispose() {
        store.releaseWallOwnScreen(surface)
    }
}
