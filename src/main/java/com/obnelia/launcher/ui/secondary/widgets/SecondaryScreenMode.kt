/*
 * A two-value switch for the secondary screen, either physical or virtual.
 */
package com.obnelia.launcher.ui.secondary.widgets

enum class SecondaryScreenMode {
    PHYSICAL,
    VIRTUAL
}
