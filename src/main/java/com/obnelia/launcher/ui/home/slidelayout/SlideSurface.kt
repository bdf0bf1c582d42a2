package com.obnelia.launcher.ui.home.slidelayout

/** Which of the three slide layouts. */
enum class SlideSurface {
    Primary,
    Wall,
    WallGame;

    /**
     * Both Wall and WallGame count as walls.
     */
    val isWall: Boolean get() = this != Primary

    /** WallGame uses the game catalog; the others the platform one. */
    val catalog: SlideElementCatalog
        get() = if (this == WallGame) SlideElementCatalog.Game else SlideElementCatalog.Platform

    /** The file that overrides this layout's built-in default. */
    val overrideFileName: String
        get() = when (this) {
            // Each surface needs its own name so two layouts never share an override file.
            Primary -> "slide-layout.json"
            Wall -> "slide-layout.wall.json"
            WallGame -> "slide-layout.wall-game.json"
        }

    /** The reference default file of this layout. */
    val referenceFileName: String
        get() = when (this) {
            // Each reference name inserts "reference-default" before ".json", so
            // slide-layout.wall.json pairs with slide-layout.wall.reference-default.json.
            Primary -> "slide-layout.reference-default.json"
            Wall -> "slide-layout.wall.reference-default.json"
            WallGame -> "slide-layout.wall-game.reference-default.json"
        }
}
