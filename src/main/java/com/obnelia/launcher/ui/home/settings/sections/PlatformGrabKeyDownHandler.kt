/*
 * Binds everything that grabbed-row key handling needs into one object that takes an item index
 * and returns a Boolean. The reorder session, sound manager, view, displayed list, coroutine
 * scope, list state, density, input tracker and callbacks are fixed at construction, and only the
 * index varies per call.
 */
package com.obnelia.launcher.ui.home.settings.sections

import android.view.View

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.unit.Density

import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.ui.home.reorder.PlatformListReorderSession
import com.obnelia.launcher.ui.overlay.OverlayTextEditingTracker

import kotlinx.coroutines.CoroutineScope

/**
 * Handles key presses while a platform row is grabbed for reordering.
 */
internal class PlatformGrabKeyDownHandler(
    private val reorderSession: PlatformListReorderSession,
    private val soundManager: SoundManager,
    private val view: View,
    private val displayedPlatforms: List<PlatformWithDetails>,
    private val scope: CoroutineScope,
    private val listState: LazyListState,
    private val density: Density,
    private val inputOwnershipTracker: OverlayTextEditingTracker?,
    private val callbacks: PlatformsBrowseCallbacks
) : (Int) -> Boolean {
    /**
     * The Boolean comes straight from handleGrabbedKeyDown.
     */
    override fun invoke(index: Int): Boolean = handleGrabbedKeyDown(reorderSession, soundManager, view, displayedPlatforms, scope, listState, density, inputOwnershipTracker, callbacks, index)
}
