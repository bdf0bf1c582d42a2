/*
 * Records a ROM's RA link: its ids, how and when it was linked, and optional game, console, hash
 * and retry values.
 */
package com.obnelia.launcher.data.entities

data class RaLinkEntry(
    val romId: String,
    val platformId: String,
    val raGameId: Int? = null,
    val selectedRaGameId: Int? = null,
    val displayMode: RaSetDisplayMode? = null,
    val raConsoleId: Int? = null,
    val raHash: String? = null,
    val linkedVia: LinkedVia,
    val linkedAt: Long,
    val retryAfter: Long? = null,
)
