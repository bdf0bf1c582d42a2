/*
 * Two thumbnail presentations: one for rows and one for options.
 */
package com.obnelia.launcher.ui.home.settings.sections

internal enum class ThumbnailKind {
    Row,
    Option,
}
