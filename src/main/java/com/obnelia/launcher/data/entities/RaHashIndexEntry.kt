package com.obnelia.launcher.data.entities

/**
 * One row of the cached hash index: a ROM hash on an RA console mapped to its
 * RA game ID, with a title hint and its normalized form.
 */
data class RaHashIndexEntry(
    val raConsoleId: Int,
    val hash: String,
    val raGameId: Int,
    val titleHint: String,
    val titleHintNormalized: String,
    val syncedAt: Long
)
