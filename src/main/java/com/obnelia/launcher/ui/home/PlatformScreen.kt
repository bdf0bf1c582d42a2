/*
 * Lists the screens a platform view can switch between.
 */
package com.obnelia.launcher.ui.home

enum class PlatformScreen {
    List,
    Add,
    Edit,
    EditCollection
}
