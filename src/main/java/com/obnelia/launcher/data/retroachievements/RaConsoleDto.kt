package com.obnelia.launcher.data.retroachievements

/** One console row. */
data class RaConsoleDto(
    val id: Int,
    val name: String,
    val iconUrl: String?,
    val active: Boolean,
    val isGameSystem: Boolean,
)
