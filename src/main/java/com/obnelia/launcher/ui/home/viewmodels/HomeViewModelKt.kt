package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.data.entities.InstalledTheme
import com.obnelia.launcher.data.entities.OverlayPlatformSource
import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.data.entities.UserOverlay
import com.obnelia.launcher.domain.theme.OverlayCardData

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.transformLatest

/**
 * Home overlay-cards flow. The four upstreams are combined and
 * distinctUntilChanged'd. For the very first upstream value the cards are
 * built and emitted with the flag set to false before the regular build;
 * every upstream value then emits cards built with the flag set to true.
 */
fun overlayCardsFlow(
    platforms: Flow<List<Platform>>,
    sources: Flow<List<OverlayPlatformSource>>,
    installed: Flow<List<InstalledTheme>>,
    libraryEntries: Flow<List<UserOverlay>>,
    buildCards: suspend (List<Platform>, Boolean) -> Map<String, OverlayCardData>
): Flow<Map<String, OverlayCardData>> {
    // Captured outside the flow, so every collector shares it and only the first collection ever
    // gets the false pass.
    var firstEmission = true
    return combine(platforms, sources, installed, libraryEntries) { p, s, i, l ->
        OverlayCardsUpstream(p, s, i, l)
    }
        .distinctUntilChanged()
        .transformLatest { upstream ->
            if (firstEmission) {
                // Cleared before building, so if a newer upstream cancels this block, the false
                // pass is skipped and not retried.
                firstEmission = false
                emit(buildCards(upstream.platforms, false))
            }
            // Only the platforms reach buildCards; the other three inputs just trigger a rebuild.
            emit(buildCards(upstream.platforms, true))
        }
}
