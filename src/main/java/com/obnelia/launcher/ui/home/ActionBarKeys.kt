package com.obnelia.launcher.ui.home

/**
 * Semantic keys identifying the content of each action-bar slot.
 */
internal object ActionBarKeys {
  // -- Keyed slot chips --
  // Platform browser mode
  const val Swap = "swap"
  const val Search = "search"
  /**
   * EditCollection and RandomGame must match the literal keys in rememberEditCollectionAction and
   * rememberRandomGameAction, and Back must match rememberBackAction.
   */
  const val EditCollection = "editCollection"
  const val ViewMode = "viewMode"
  const val RandomGame = "randomGame"

  // Back navigation
  const val Back = "back"

  // Game options mode
  const val GameOptionsFavorite = "gameOptions.favorite"
  /**
   * The "gameOptions." prefix keeps these keys apart from the unprefixed chip keys, such as "edit"
   * versus "editCollection".
   */
  const val GameOptionsEdit = "gameOptions.edit"
  const val GameOptionsDelete = "gameOptions.delete"
  const val GameOptionsSelectAll = "gameOptions.selectAll"
  const val GameOptionsDone = "gameOptions.done"
  const val GameOptionsSave = "gameOptions.save"
  const val GameOptionsCancel = "gameOptions.cancel"

  // -- Center-region keys --
  const val CenterCollection = "center.collection"
  /**
   * Center keys share the "center." prefix so they never equal a chip key.
   */
  const val CenterPlatformGameCount = "center.platformGameCount"
  const val CenterGameCounter = "center.gameCounter"

  // Shared fallback key for center content without its own key.
  const val CenterUnkeyed = "center.unkeyed"

  const val CenterPageIndicator = "center.pageIndicator"

  // -- Fixed / docked chip keys --
  const val AppDrawer = "appDrawer"

  const val MirrorTune = "mirrorTune"
  const val MirrorFreeze = "mirrorFreeze"
  const val MirrorStop = "mirrorStop"
  const val WallSettings = "wallSettings"
  const val Settings = "settings"
  const val Achievements = "achievements"
  const val AddBoardWidget = "addBoardWidget"
}
