/*
 * Holds optional preview documents keyed by slide surface, with one slot each for primary, wall
 * and wall game.
 */
package com.obnelia.launcher.ui.home.slidelayout

data class SlideLayoutPreviews(
    val primary: SlideCanvasDocument? = null,
    val wall: SlideCanvasDocument? = null,
    val wallGame: SlideCanvasDocument? = null,
) {
    fun forSurface(surface: SlideSurface): SlideCanvasDocument? = when (surface) {
        SlideSurface.Primary -> primary
        SlideSurface.Wall -> wall
        SlideSurface.WallGame -> wallGame
    }

    companion object {
        /**
         * Builds a value with only the given surface's slot filled; the other two stay null, so
         * forSurface returns null for them.
         */
        fun of(surface: SlideSurface, document: SlideCanvasDocument?): SlideLayoutPreviews = when (surface) {
            SlideSurface.Primary -> SlideLayoutPreviews(primary = document)
            SlideSurface.Wall -> SlideLayoutPreviews(wall = document)
            SlideSurface.WallGame -> SlideLayoutPreviews(wallGame = document)
        }
    }
}
