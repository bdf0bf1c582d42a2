package com.obnelia.launcher.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import com.obnelia.launcher.ui.home.browse.ExternalIndexCommand

/**
 * Builds a HomeScreenState that is created once per composition and kept across recompositions.
 */
@Composable
fun rememberHomeScreenState(
    activePlatformId: String?,
    activeGameIndex: Int = 0,
    onBrowsingPlatformIdChange: (String) -> Unit,
    onActiveGameIndexChanged: (Int) -> Unit,
    browsingGameIndexByPlatformInitial: Map<String, Int> = emptyMap(),
    onBrowsingGameIndexChanged: (String, Int) -> Unit = { _, _ -> },
    externalIndexEpoch: Int = ExternalIndexCommand.INITIAL.epoch
): HomeScreenState {
    // The initial map is copied only on first composition; later values of
    // browsingGameIndexByPlatformInitial are ignored.
    val browsingGameIndexByPlatform = remember {
        mutableStateMapOf<String, Int>().apply { putAll(browsingGameIndexByPlatformInitial) }
    }
    // The state is remembered once, so callbacks go through updated state to always call the latest ones.
    val currentOnBrowsingPlatformIdChange by rememberUpdatedState(onBrowsingPlatformIdChange)
    val currentOnActiveGameIndexChanged by rememberUpdatedState(onActiveGameIndexChanged)
    val currentOnBrowsingGameIndexChanged by rememberUpdatedState(onBrowsingGameIndexChanged)
    // No keys, so activePlatformId, activeGameIndex and externalIndexEpoch are read only on first
    // composition and later values are ignored.
    return remember {
        HomeScreenState(
            activePlatformId,
            activeGameIndex,
            { currentOnBrowsingPlatformIdChange(it) },
            { currentOnActiveGameIndexChanged(it) },
            browsingGameIndexByPlatform,
            { platformId, index -> currentOnBrowsingGameIndexChanged(platformId, index) },
            externalIndexEpoch
        )
    }
}
