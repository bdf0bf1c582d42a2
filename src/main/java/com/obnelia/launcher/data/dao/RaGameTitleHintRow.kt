/*
 * Holds a game id and a console id together with a title hint string.
 */
package com.obnelia.launcher.data.dao

data class RaGameTitleHintRow(
    val raGameId: Int,
    val raConsoleId: Int,
    val titleHint: String
)
