/*
 * Pairs a game id with a count of unlocked items for it.
 */
package com.obnelia.launcher.data.dao

data class RaGameUnlockCountRow(
    val raGameId: Int,
    val unlocked: Int
)
