/*
 * Lists the kinds of content a slide widget can show.
 */
package com.obnelia.launcher.ui.home.slidelayout

enum class SlideWidgetType {
    Logo,
    Icon,
    Title,
    PreviewArea,
    GameLogo,
    GameTitle,
    Achievements,
    Details,
}
