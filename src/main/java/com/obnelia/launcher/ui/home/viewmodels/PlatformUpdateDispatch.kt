package com.obnelia.launcher.ui.home.viewmodels

/** Which platform to refresh, which to invalidate, and whether all games are marked pending. */
data class PlatformUpdateDispatch(
    val activePlatformToRefresh: String?,
    val platformsToInvalidate: Set<String>,
    val markAllGamesPending: Boolean
)
