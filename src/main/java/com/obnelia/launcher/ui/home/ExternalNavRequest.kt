package com.obnelia.launcher.ui.home

// ── External navigation requests ──────────────────────────────────────────────
// Intentions express *what* to navigate to (a platform, overlay, etc.) rather
// than concrete index/cursor state. The consumer resolves them into state
// changes and consumes them once handled.
sealed interface ExternalNavRequest {
    /**
     * Looked up by id in the navigable platform list; if no platform has that id, the request
     * stays pending.
     */
    data class EnterPlatform(val platformId: String) : ExternalNavRequest
    data object ShowPlatformBrowser : ExternalNavRequest
    data object OpenQuickOptions : ExternalNavRequest
    data object OpenGameOptions : ExternalNavRequest
    data object OpenSearch : ExternalNavRequest
    data class OpenSettings(
        // Pure state mapper: returns the new SettingsUiState with the
        // appropriate selection applied.
        val applySelection: (SettingsUiState) -> SettingsUiState
    ) : ExternalNavRequest
    data object DismissOverlays : ExternalNavRequest
}
