/*
 * Three values naming the screen a volume row belongs to.
 */
package com.obnelia.launcher.ui.home

enum class VolumeScreen {
    Single,
    Primary,
    Secondary,
}
