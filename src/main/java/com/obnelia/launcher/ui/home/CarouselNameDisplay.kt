package com.obnelia.launcher.ui.home

/** How the game name is displayed in the carousel. */
enum class CarouselNameDisplay {
    Title,
    /**
     * CarouselLayoutConfig defaults to Title, so Logo applies only when chosen explicitly.
     */
    Logo,
}
