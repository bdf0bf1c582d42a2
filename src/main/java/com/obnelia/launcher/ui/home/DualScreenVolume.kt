package com.obnelia.launcher.ui.home

/**
 * Fixed width shared by both rows' volume-level labels, so the track starts /
 * increment buttons stay visually aligned regardless of which value is shown
 * on either row.
 */
internal const val VOLUME_OVERLAY_LABEL_WIDTH_DP = 60

/**
 * Builds the ordered list of volume rows for the dual-screen overlay. When
 * [secondaryVolume] is non-null, the result contains one row per screen and
 * the row whose [VolumeRow.isActive] flag is `true` matches [activeIsSecondary].
 * When [secondaryVolume] is null (single-screen device path), only a single
 * [VolumeScreen.Single] row using [primaryVolume] / [primaryMax] is emitted.
 */
internal fun buildVolumeRows(
    primaryVolume: Int,
    primaryMax: Int,
    secondaryVolume: Int?,
    secondaryMax: Int,
    activeIsSecondary: Boolean,
): List<VolumeRow> {
    // A null secondary means one screen, and then secondaryMax and activeIsSecondary are ignored.
    return if (secondaryVolume == null) {
        listOf(
            VolumeRow(
                screen = VolumeScreen.Single,
                currentVolume = primaryVolume,
                maxVolume = primaryMax,
                isActive = true,
            ),
        )
    } else {
        // Order is always Primary then Secondary, with exactly one row active.
        listOf(
            VolumeRow(
                screen = VolumeScreen.Primary,
                currentVolume = primaryVolume,
                maxVolume = primaryMax,
                isActive = !activeIsSecondary,
            ),
            VolumeRow(
                screen = VolumeScreen.Secondary,
                currentVolume = secondaryVolume,
                maxVolume = secondaryMax,
                isActive = activeIsSecondary,
            ),
        )
    }
}
