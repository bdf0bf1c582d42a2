package com.obnelia.launcher.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.obnelia.launcher.audio.SoundManager

private class DisplayPreferenceItem(
    private val soundManager: SoundManager?,
    private val displayPreference: MutableState<String>,
) {
    @Composable
    fun invoke(item: LazyItemScope) {
        PlatformCard {
            // Reading the value here makes the card recompose whenever the preference changes.
            val selectedValue = displayPreference.value
            // Remembered so the selector keeps one callback instance across recompositions.
            val onSelected = remember {
                { value: String -> displayPreference.value = value }
            }
            DisplayPreferenceSelector(
                selectedValue = selectedValue,
                onSelected = onSelected,
                soundManager = soundManager,
            )
        }
    }

}
