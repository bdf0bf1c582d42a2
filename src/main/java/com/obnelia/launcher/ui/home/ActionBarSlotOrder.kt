package com.obnelia.launcher.ui.home

/**
 * Slot order for reorderable left/right chip actions.
 */
internal class ActionBarSlotOrder {
  /**
   * The list starts empty and is read-only, so a new order is set by assigning a whole new list.
   */
  var keys: List<String> = emptyList()
}
