/*
 * Lists the settings surface slots as plain entries with no attached values or behaviour.
 */
package com.obnelia.launcher.ui.designsystem.style

/** Settings surface slots. */
enum class SettingsSurfaceRole {
    Panel,
    ContentPane,
    Section,
    NavItem,
    Field,
    Banner,
    TabBar,
    ScrollbarTrack,
    ScrollbarThumb,
}
