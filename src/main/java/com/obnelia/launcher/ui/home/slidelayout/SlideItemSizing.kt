package com.obnelia.launcher.ui.home.slidelayout

/** A slide child's measure policy. */
enum class SlideItemSizing {
    /** Show at its own natural size. */
    Natural,

    /** Fill the allotted slot bounds. */
    FillZone,

    /** Measure at the kind's intrinsic size. */
    Intrinsic,
    ;

    /**
     * Only FillZone fills; Natural and Intrinsic both report false.
     */
    val fillsZone get() = this == FillZone
}
