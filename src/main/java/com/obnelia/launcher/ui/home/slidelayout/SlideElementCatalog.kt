/*
 * Splits the slide element kinds into a platform set and a game set, and checks that a canvas
 * document uses only kinds from one set.
 */
package com.obnelia.launcher.ui.home.slidelayout

enum class SlideElementCatalog(val kinds: List<SlideElementKind>) {
    Platform(listOf(
        SlideElementKind.Logo,
        SlideElementKind.Icon,
        SlideElementKind.Name,
        SlideElementKind.Covers,
        SlideElementKind.LastPlayed
    )),
    Game(listOf(
        SlideElementKind.GameLogo,
        SlideElementKind.GameTitle,
        SlideElementKind.Achievements,
        SlideElementKind.Details
    ));

    /**
     * An empty document passes for both sets.
     */
    fun accepts(document: SlideCanvasDocument): Boolean =
        document.elements.all { it.kind in kinds }
}
