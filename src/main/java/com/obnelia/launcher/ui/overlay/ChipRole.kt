package com.obnelia.launcher.ui.overlay

/**
 * The three weights of chrome the launcher speaks in.
 */
enum class ChipRole {
    /**
     * Declaration order sets ordinal and compareTo, so reordering changes both.
     */
    Emphasized,

    Chrome,

    QuietChrome,
}
