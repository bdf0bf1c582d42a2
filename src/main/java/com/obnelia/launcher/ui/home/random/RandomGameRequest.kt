package com.obnelia.launcher.ui.home.random

/** What the dialog is asking for: game selection within one platform. */
internal data class RandomGameRequest(
    val platformId: String,
    /**
     * Bumped every time the dialog is opened, so reopening the *same* platform still reads as a new
     * request.
     */
    val token: Int,
)
