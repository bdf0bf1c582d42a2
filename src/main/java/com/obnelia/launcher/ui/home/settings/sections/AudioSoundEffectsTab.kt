/*
 * Builds the sound-effects settings tab as a scrolling list with one card per SoundCategory, and
 * each card holds one on/off row per sound event in that category. AudioSoundEffectsTabContent
 * reads the SoundManager from the composition local and passes it down through SoundCategoryCard
 * to each SoundEventToggle, which reads and writes that event's enabled setting. The caller's
 * focus requester and focus node id go to one row only, the first event of the first category, so
 * the tab has a single entry point for focus. Two mapping functions give each event its label and
 * description strings.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.audio.SoundEvent
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.home.settings.SettingsSectionCard
import com.obnelia.launcher.ui.home.settings.SettingsToggleRow
import com.obnelia.launcher.ui.modifiers.gamepadScroll

/**
 * Shows one card per value of SoundCategory, in the order that values() returns them.
 */
@Composable
internal fun AudioSoundEffectsTabContent(
    effectsFocusRequester: FocusRequester,
    effectsFocusNodeId: String,
) {
    val soundManager = LocalSoundManager.current
    val spacingMedium = dimensionResource(id = R.dimen.spacing_medium)
    val spacingSmall = dimensionResource(id = R.dimen.spacing_small)
    // The same list state is passed to gamepadScroll and to the LazyColumn, so gamepad input
    // scrolls this list.
    val scrollState = rememberLazyListState()
    val categories = SoundCategory.values().toList()
    // The first event of the first category takes the tab's focus requester.
    val focusAnchorEvent = categories.firstOrNull()?.events?.firstOrNull()

    // If there are no categories, or the first category has no events, focusAnchorEvent is null
    // and no row takes the focus requester.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .gamepadScroll(scrollState),
        state = scrollState,
        contentPadding = PaddingValues(spacingMedium),
        verticalArrangement = Arrangement.spacedBy(spacingSmall),
    ) {
        // Each item is keyed by its category name, which is unique per value, so a card keeps its
        // identity across recompositions.
        items(
            count = categories.size,
            key = { index -> categories[index].name },
        ) { index ->
            val category = categories[index]
            SoundCategoryCard(
                category = category,
                soundManager = soundManager,
                focusAnchorEvent = focusAnchorEvent,
                effectsFocusRequester = effectsFocusRequester,
                effectsFocusNodeId = effectsFocusNodeId,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

/**
 * Renders one category as a section card, with one toggle row per event in the category's own
 * order. Only the row whose event equals focusAnchorEvent is marked as the anchor, and a null
 * anchor matches no row.
 */
@Composable
private fun SoundCategoryCard(
    category: SoundCategory,
    soundManager: SoundManager,
    focusAnchorEvent: SoundEvent?,
    effectsFocusRequester: FocusRequester,
    effectsFocusNodeId: String,
    modifier: Modifier = Modifier,
) {
    // The card's own spacing is zero because the inner Column supplies spacing_small between the
    // rows.
    SettingsSectionCard(
        title = stringResource(id = category.titleRes),
        description = stringResource(id = category.descriptionRes),
        modifier = modifier,
        spacing = 0.dp,
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.spacing_small)),
            horizontalAlignment = Alignment.Start,
        ) {
            category.events.forEach { event ->
                SoundEventToggle(
                    event = event,
                    soundManager = soundManager,
                    isFocusAnchor = event == focusAnchorEvent,
                    effectsFocusRequester = effectsFocusRequester,
                    effectsFocusNodeId = effectsFocusNodeId,
                )
            }
        }
    }
}

/**
 * Shows one event's switch and pushes each change to the SoundManager.
 */
@Composable
private fun SoundEventToggle(
    event: SoundEvent,
    soundManager: SoundManager,
    isFocusAnchor: Boolean,
    effectsFocusRequester: FocusRequester,
    effectsFocusNodeId: String,
) {
    // The enabled flag is read from the SoundManager only when the row is first composed or the
    // event changes. A change made to the same setting elsewhere does not refresh this row until
    // then.
    val enabledState = remember(event) {
        mutableStateOf(soundManager.isSoundEnabled(event))
    }

    // On a change, the local state is set first so the switch shows the new value at once, and
    // toggleSound then records it in the manager. Only the anchor row gets the focus requester and
    // focus label. Every other row gets a plain Modifier and a null label.
    SettingsToggleRow(
        label = stringResource(id = soundEventLabelResId(event)),
        description = stringResource(id = soundEventDescriptionResId(event)),
        checked = enabledState.value,
        soundManager = soundManager,
        textStyle = MaterialTheme.typography.bodyLarge,
        onCheckedChange = { isEnabled ->
            enabledState.value = isEnabled
            soundManager.toggleSound(event, isEnabled)
            if (isEnabled) {
                // Turning a sound on plays it once as a preview, and turning it off plays nothing.
                soundManager.play(event)
            }
        },
        modifier = if (isFocusAnchor) Modifier.focusRequester(effectsFocusRequester) else Modifier,
        focusLabel = if (isFocusAnchor) effectsFocusNodeId else null,
    )
}

/**
 * The when has no else branch, so it compiles only while it covers every SoundEvent. A new event
 * needs an entry here and in soundEventDescriptionResId.
 */
private fun soundEventLabelResId(event: SoundEvent): Int = when (event) {
    SoundEvent.PlatformSwitch -> R.string.settings_audio_label_platform_switch
    SoundEvent.TabSwitch -> R.string.settings_audio_label_tab_switch
    SoundEvent.ScreenSwap -> R.string.settings_audio_label_screen_swap
    SoundEvent.GameNavigation -> R.string.settings_audio_label_game_navigation
    SoundEvent.Navigation -> R.string.settings_audio_label_navigation
    SoundEvent.Select -> R.string.settings_audio_label_select
    SoundEvent.PlatformEnter -> R.string.settings_audio_label_platform_enter
    SoundEvent.Settings -> R.string.settings_audio_label_settings
    SoundEvent.Back -> R.string.settings_audio_label_back
    SoundEvent.PlatformExit -> R.string.settings_audio_label_platform_exit
    SoundEvent.Launch -> R.string.settings_audio_label_launch
    SoundEvent.RandomGame -> R.string.settings_audio_label_random_game
}

/**
 * Matches soundEventLabelResId event for event and returns the description string for each.
 */
private fun soundEventDescriptionResId(event: SoundEvent): Int = when (event) {
    SoundEvent.PlatformSwitch -> R.string.settings_audio_desc_platform_switch
    SoundEvent.TabSwitch -> R.string.settings_audio_desc_tab_switch
    SoundEvent.ScreenSwap -> R.string.settings_audio_desc_screen_swap
    SoundEvent.GameNavigation -> R.string.settings_audio_desc_game_navigation
    SoundEvent.Navigation -> R.string.settings_audio_desc_navigation
    SoundEvent.Select -> R.string.settings_audio_desc_select
    SoundEvent.PlatformEnter -> R.string.settings_audio_desc_platform_enter
    SoundEvent.Settings -> R.string.settings_audio_desc_settings
    SoundEvent.Back -> R.string.settings_audio_desc_back
    SoundEvent.PlatformExit -> R.string.settings_audio_desc_platform_exit
    SoundEvent.Launch -> R.string.settings_audio_desc_launch
    SoundEvent.RandomGame -> R.string.settings_audio_desc_random_game
}
