package com.obnelia.launcher.ui.setup

object OnboardingDefaults {
    /** Window width as a fraction of the available screen width. */
    const val WINDOW_WIDTH_FRACTION = 0.95f

    /** Frame height as a fraction of the available screen height. */
    const val FRAME_HEIGHT_FRACTION = 0.88f

    /** Fixed width fraction shared by all scan-status messages. */
    const val SCAN_STATUS_WIDTH_FRACTION = 0.5f

    /** Opaque surface alpha for the frame. */
    const val FRAME_SURFACE_ALPHA = 1f

    /** Durations for the step-changing crossfade and its slight vertical slide. */
    const val CONTENT_FADE_OUT_MS = 120
    /**
     * Longer than the 120 ms fade-out.
     */
    const val CONTENT_FADE_IN_MS = 200
    const val CONTENT_SLIDE_DIVISOR = 14

    /** Frames to wait before requesting focus on a new step, and the bounded
     *  number of focus attempts. */
    const val STEP_REFOCUS_SETTLE_FRAMES = 2
    /**
     * Keep above STEP_REFOCUS_FALLBACK_ATTEMPTS (4), or the fallback to the primary footer action
     * is never reached.
     */
    const val STEP_REFOCUS_MAX_ATTEMPTS = 20

    /** Attempts after which focus falls back to the primary footer action. */
    const val STEP_REFOCUS_FALLBACK_ATTEMPTS = 4
}
