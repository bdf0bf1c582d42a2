package com.obnelia.launcher.ui.home.strategies

/** The declared title treatment a strategy hands the shared name block. */
enum class CarouselNameForm {
    /**
     * Being an enum, each strategy declares exactly one of these two treatments.
     */
    TitleCard,
    Logo,
}
