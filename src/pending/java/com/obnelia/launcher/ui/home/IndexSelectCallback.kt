/*
 * Packs the arguments of onIndexSelected into an object that acts as a function of an index, so
 * the selection handling can be passed on as a single callback.
 */
package com.obnelia.launcher.ui.home

import android.view.View
import androidx.compose.ui.focus.FocusRequester
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.models.PlatformWithDetails

private class IndexSelectCallback(
    private val enabled: Boolean,
    private val transition: PlatformTransitionState,
    private val screenState: HomeScreenState,
    private val navigablePlatforms: List<PlatformWithDetails>,
    private val soundManager: SoundManager,
    private val view: View,
    private val browsingLevel: BrowsingLevel,
    private val actions: HomeActions,
    private val settingsState: SettingsUiState,
    private val focusRequester: FocusRequester
) : (Int) -> Unit {
    /**
     * Passes the fields fixed at construction and puts the chosen index last. The enabled flag,
     * browsingLevel and the platform list are not read again, so a changed value needs a new
     * instance.
     */
    override fun invoke(index: Int) {
        onIndexSelected(
            enabled,
            transition,
            screenState,
            navigablePlatforms,
            soundManager,
            view,
            browsingLevel,
            actions,
            settingsState,
            focusRequester,
            index
        )
    }
}
