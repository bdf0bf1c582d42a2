package com.obnelia.launcher.ui.home.settings.sections

import com.obnelia.launcher.audio.BackgroundAudioFile

/**
 * Click action that passes [target] and [item] to [onSelectItem].
 */
internal class AudioLibraryItemAction(
    private val onSelectItem: (LibraryTarget, BackgroundAudioFile) -> Unit,
    private val target: LibraryTarget,
    private val item: BackgroundAudioFile
) : () -> Unit {
    /**
     * Target and item are fixed at construction, so each row reports its own pair.
     */
    override fun invoke() {
        onSelectItem(target, item)
    }
}
