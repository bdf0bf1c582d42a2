/*
 * Lists the five kinds that a DetailComponentSummary can carry.
 */
package com.obnelia.launcher.ui.home.settings.sections

enum class DetailComponentKind {
    BACKGROUNDS,
    LOGOS,
    ICONS,
    OVERLAYS,
    SETTINGS
}
