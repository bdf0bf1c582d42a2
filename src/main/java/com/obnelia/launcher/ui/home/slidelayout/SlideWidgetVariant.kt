/*
 * Lists the presentation variants a widget can use; instances default to Auto.
 */
package com.obnelia.launcher.ui.home.slidelayout

enum class SlideWidgetVariant {
    Auto,
    Fan,
    LastPlayed,
    IconOrLogo,
    Fallback,
}
