package com.obnelia.launcher.ui.home.slidelayout

/** The status of a slide layout override. */
sealed interface SlideLayoutOverrideStatus {

    /** An override is active. */
    data class Active(val document: SlideCanvasDocument) : SlideLayoutOverrideStatus

    /** No override. */
    data object None : SlideLayoutOverrideStatus

    /** An override was rejected; [reason] tells why. */
    data class Rejected(val reason: String) : SlideLayoutOverrideStatus
}
