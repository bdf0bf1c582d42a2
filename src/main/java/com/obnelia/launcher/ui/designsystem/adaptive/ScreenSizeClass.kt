package com.obnelia.launcher.ui.designsystem.adaptive

/**
 * Screen-size class used by the adaptive design system, classified by the **diagonal** of the
 * screen (`widthDp`, `heightDp`).
 *
 * - [Compact]: diagonal < 640dp.
 * - [Medium]: 640dp <= diagonal < 980dp.
 * - [Expanded]: diagonal >= 980dp.
 */
enum class ScreenSizeClass {
    Compact,
    Medium,
    Expanded,
    ;

    /** True for [Compact]. */
    val isCompact: Boolean
        get() = this == Compact

    /**
     * Both bounds are exclusive upper limits: a diagonal equal to either value falls into the next
     * larger class.
     */
    companion object {
        /** Diagonal boundary between [Compact] and [Medium], in `dp`. */
        const val CompactMaxDiagonalDp = 640

        /** Diagonal boundary between [Medium] and [Expanded], in `dp`. */
        const val MediumMaxDiagonalDp = 980
    }
}
