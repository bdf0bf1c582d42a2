/*
 * Renders the RetroArch core selector for a custom platform and stores the chosen core name in
 * caller-owned state.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.obnelia.launcher.audio.SoundManager

/** RetroArch core selector */
internal class CustomPlatformFormItem4(
    private val allRetroArchCores: List<String>,
    private val soundManager: SoundManager,
    private val selectedCore: MutableState<String>,
) {
    @Composable
    fun LazyItemScope.Content() {
        // Reading the state during composition makes each new core choice recompose this item.
        val core = selectedCore.value
        val onCoreSelected: (String) -> Unit = remember {
            { selectedCore.value = it }
        }
        // An empty list is passed for platform-specific cores, so allRetroArchCores is the only
        // list of core names given to the selector.
        RetroArchCoreSelector(
            selectedCore = core,
            platformCores = emptyList(),
            allCores = allRetroArchCores,
            onCoreSelected = onCoreSelected,
            soundManager = soundManager,
        )
    }
}
