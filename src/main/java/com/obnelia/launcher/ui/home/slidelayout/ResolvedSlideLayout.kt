package com.obnelia.launcher.ui.home.slidelayout

/**
 * Resolved layout containing the presentation data: an optional scrim and the resolved zones.
 */
data class ResolvedSlideLayout(
    val scrim: SlideScrim?,
    val zones: List<ResolvedZone>,
) {
  /**
   * True only when there are no zones; zones whose rows hold no widgets still make this false.
   */
  val isEmpty: Boolean
    get() = zones.isEmpty()

  /** True when any resolved widget draws the card preview. */
  val showsLastPlayedCard: Boolean
    get() = zones.any { zone ->
      zone.rows.any { row -> row.items.any { it.previewDraw == SlidePreviewDraw.Card } }
    }
}
