package com.obnelia.launcher

/**
 * Exposes applyWindowBrightness as a function bound to this activity.
 */
internal fun windowBrightnessApplier(activity: MainActivity): (Float) -> Unit =
    activity::applyWindowBrightness
