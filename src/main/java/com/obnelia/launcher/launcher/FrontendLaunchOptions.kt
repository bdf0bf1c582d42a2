package com.obnelia.launcher.launcher

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Bundle

/**
 * Adds the new-task and no-animation flags used for launches from the frontend.
 */
fun Intent.addFrontendLaunchFlags(): Intent = apply {
    // New-task is needed when the caller's context is not an activity.
    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
}

/**
 * Builds launch options with a zero-duration transition, optionally on the given display.
 * Returns null if the options cannot be created.
 */
fun Context.createFrontendLaunchOptions(targetDisplayId: Int? = null): Bundle? = runCatching {
    // Disable cross-package activity transitions for the same start/end windows.
    ActivityOptions.makeCustomAnimation(this, 0, 0).apply {
        // When this is null, the system chooses the display. Any failure here is caught by
        // runCatching, so the function returns null.
        targetDisplayId?.let { setLaunchDisplayId(it) }
    }.toBundle()
}.getOrNull()
