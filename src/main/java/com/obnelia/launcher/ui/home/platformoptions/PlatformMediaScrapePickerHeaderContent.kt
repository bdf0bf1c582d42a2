/*
 * Renders the picker header's category tabs. A user's tab choice goes through switchCategory,
 * which gets the input mode manager, the sound manager, the current category and the shared
 * selected-category state. The callback is remembered, so the header receives the same lambda
 * until one of those inputs changes.
 */
package com.obnelia.launcher.ui.home.platformoptions

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.InputModeManager
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.scraping.provider.PlatformMediaCategory

@Composable
fun PlatformMediaScrapePickerHeaderContent(
    state: PlatformMediaPickerState,
    categoryPages: List<PlatformMediaCategory>,
    effectiveCategory: PlatformMediaCategory?,
    inputModeManager: InputModeManager,
    soundManager: SoundManager,
    selectedCategoryState: MutableState<PlatformMediaCategory?>,
    selectedTabFocusRequester: FocusRequester,
) {
    // effectiveCategory is a key, so after a switch the lambda is rebuilt and passes the new
    // category as currentCategory instead of a stale one.
    val switchCategoryFromUser = remember(
        inputModeManager,
        effectiveCategory,
        soundManager,
        selectedCategoryState,
    ) {
        { category: PlatformMediaCategory ->
            switchCategory(
                inputModeManager = inputModeManager,
                currentCategory = effectiveCategory,
                soundManager = soundManager,
                selectedCategoryState = selectedCategoryState,
                newCategory = category,
            )
        }
    }
    // selectedTabFocusRequester is passed through unchanged as the header's category focus
    // requester.
    PlatformMediaPickerHeader(
        state = state,
        availableCategories = categoryPages,
        activeCategory = effectiveCategory,
        onSelectCategory = switchCategoryFromUser,
        categoryFocusRequester = selectedTabFocusRequester,
    )
}
