/*
 * Models navigation between an overlay picker and an editor that can be seeded from a preset, file
 * URI, pack seed or library option.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.data.models.OverlayPreset
import com.obnelia.launcher.domain.theme.OverlayLibraryOption

internal sealed interface OverlayConfigRoute {
    data object Picker : OverlayConfigRoute
    /**
     * Every source defaults to null, so Editor() opens with none.
     */
    data class Editor(
        val preset: OverlayPreset? = null,
        val fileUri: String? = null,
        val packSeed: PackOverlaySeed? = null,
        val librarySeed: OverlayLibraryOption? = null
    ) : OverlayConfigRoute
}
