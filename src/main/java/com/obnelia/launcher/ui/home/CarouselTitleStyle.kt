package com.obnelia.launcher.ui.home

/** Visual treatment for the shared carousel title block. */
enum class CarouselTitleStyle {
    Card,
    Plain,
}
