/*
 * Layout axes a Browse step can follow: column, row, or grid.
 */
package com.obnelia.launcher.ui.home.browse

enum class BrowseStepAxis {
    Vertical,
    Horizontal,
    Grid,
}
