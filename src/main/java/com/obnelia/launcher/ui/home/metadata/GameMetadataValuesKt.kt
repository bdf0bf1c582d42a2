@file:JvmName("GameMetadataValuesKt")

package com.obnelia.launcher.ui.home.metadata

import com.obnelia.launcher.managers.DualScreenManager
import com.obnelia.launcher.ui.home.GameTile

/** Projects a library [GameTile] onto the shared [GameMetadataValues] shape. */
fun GameTile.metadataValues(): GameMetadataValues =
  GameMetadataValues(
    description = description,
    genre = genre,
    releaseDate = releaseDate,
    developer = developer,
    publisher = publisher,
  )

/** Projects a [DualScreenManager.GameInfo] onto the shared [GameMetadataValues] shape. */
fun DualScreenManager.GameInfo.metadataValues(): GameMetadataValues =
  GameMetadataValues(
    description = description,
    genre = genre,
    releaseDate = releaseDate,
    developer = developer,
    publisher = publisher,
  )
