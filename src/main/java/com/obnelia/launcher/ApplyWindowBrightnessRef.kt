/*
 * Callable object that forwards each brightness value to the activity's applyWindowBrightness.
 */
package com.obnelia.launcher

private class ApplyWindowBrightnessRef(
    private val activity: SecondaryDisplayActivity,
) : (Float) -> Unit {
    override fun invoke(brightness: Float) {
        activity.applyWindowBrightness(brightness)
    }
}
