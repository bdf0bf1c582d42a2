package com.obnelia.launcher.data.themes

import com.obnelia.launcher.domain.theme.OverlaySelection
import com.obnelia.launcher.domain.theme.ParsedTheme
import com.obnelia.launcher.domain.theme.ResolvedOverlay
import com.obnelia.launcher.domain.theme.ThemeComponentType

/**
 * The theme state that every platform resolves against, read once by
 * [ThemeRepository.buildGlobalState]: the selected theme per component type, the
 * (platformId, type) pairs customized per platform, the loaded manifests by theme id, the stored
 * overlay source per platform, and the built-in and library overlays by id.
 */
data class GlobalThemeState(
    val selectionsByType: Map<ThemeComponentType, String>,
    val overrides: Set<Pair<String, ThemeComponentType>>,
    val manifests: Map<String, ParsedTheme>,
    val overlaySources: Map<String, OverlaySelection>,
    val presetOverlays: Map<String, ResolvedOverlay>,
    val libraryOverlays: Map<String, ResolvedOverlay>,
)
