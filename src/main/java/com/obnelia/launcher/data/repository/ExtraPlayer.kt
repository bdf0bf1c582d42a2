/*
 * Holds a player definition supplied outside the platform assets and turns it into a Player with
 * the same four fields.
 */
package com.obnelia.launcher.data.repository

import com.obnelia.launcher.data.models.daijishou.Player

data class ExtraPlayer(
    val name: String,
    val uniqueId: String,
    val acceptedFilenameRegex: String,
    val amStartArguments: String
) {
    fun toPlayer(): Player = Player(
        name = name,
        uniqueId = uniqueId,
        acceptedFilenameRegex = acceptedFilenameRegex,
        amStartArguments = amStartArguments
    )
}
