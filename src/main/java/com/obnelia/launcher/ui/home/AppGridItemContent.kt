/*
 * Renders one app cell of a lazy grid. The item at the given index is cast to
 * AndroidAppSelectionState, and a remembered click callback is built that toggles that app's
 * selection in the view model. Both are passed to AndroidAppItem. The cell whose selection key
 * matches the first app in the current UI state gets the shared focus requester, so that requester
 * can move focus to it. uiState is read during composition, so this check follows state changes.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.domain.usecase.AndroidAppSelectionState

private class AppGridItemContent(
    /** Grid items (AndroidAppSelectionState). */
    private val items: List<Any?>,
    private val viewModel: AndroidAppSelectionViewModel,
    private val soundManager: SoundManager,
    private val useCompactAppGrid: Boolean,
    private val firstAppFocusRequester: FocusRequester,
    /** Live state (not a captured snapshot) so recompositions triggered by
     *  uiState changes read the current value. */
    private val uiState: State<AndroidAppSelectionUiState>,
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        // index must be in range, and the item there must be an AndroidAppSelectionState, or the
        // cast throws.
        val app = items[index] as AndroidAppSelectionState
        // Keyed on viewModel and app, so the same lambda is reused across recompositions until
        // either changes.
        val onClick = remember(viewModel, app) { { viewModel.toggleApp(app.selectionKey) } }
        AndroidAppItem(
            app = app,
            onClick = onClick,
            soundManager = soundManager,
            isCompact = useCompactAppGrid,
            modifier =
                if (app.selectionKey ==
                    uiState.value.apps
                        .firstOrNull()
                        ?.selectionKey
                ) {
                    // With an empty apps list, firstOrNull yields null, so no app key matches and
                    // no cell gets the requester.
                    Modifier.focusRequester(firstAppFocusRequester)
                } else {
                    Modifier
                },
        )
    }
}
