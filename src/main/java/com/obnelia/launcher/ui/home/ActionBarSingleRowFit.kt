package com.obnelia.launcher.ui.home

/**
 * Returns whether the three action-bar slots fit on a single row.
 *
 * The center content is placed in the middle of the bar; it fits when the
 * left content ends at least [gap] before the center starts and the center
 * ends at least [gap] before the right content starts. A center without
 * width always fits.
 *
 * All widths are in the same unit.
 */
internal fun actionBarSingleRowFits(
  barWidth: Int,
  leftWidth: Int,
  rightWidth: Int,
  centerWidth: Int,
  gap: Int,
): Boolean {
  if (centerWidth <= 0) {
    return true
  }
  // For example, with bar 1000, center 200 and gap 16, the center spans 400 to 600. Left must be
  // at most 384 and right at most 384. Odd differences round down.
  val column2Start = (barWidth - centerWidth) / 2
  val rightStart = barWidth - rightWidth
  return leftWidth <= column2Start - gap && column2Start + centerWidth + gap <= rightStart
}
