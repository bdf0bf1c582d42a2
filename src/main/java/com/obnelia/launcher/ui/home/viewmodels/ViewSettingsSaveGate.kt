package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.ui.home.ViewSettingsSaveResult

/** Whether a view-settings save or reset may start. */
internal enum class ViewSettingsSaveGate {
    Proceed,
    RejectNoDraft,
    RejectInFlight,
}

/**
 * A save or reset needs an open draft and no other save or reset running; a missing draft is
 * reported first.
 */
internal fun viewSettingsSaveGate(hasDraft: Boolean, saveInFlight: Boolean): ViewSettingsSaveGate = when {
    !hasDraft -> ViewSettingsSaveGate.RejectNoDraft
    saveInFlight -> ViewSettingsSaveGate.RejectInFlight
    else -> ViewSettingsSaveGate.Proceed
}

/** What a written per-platform override applies once back on the main thread. */
internal data class ViewSettingsSaveCompletion(
    val applyOverride: Boolean,
    val clearDraft: Boolean,
    val result: ViewSettingsSaveResult?,
)

/**
 * A save whose coroutine was cancelled applies nothing and reports nothing, because a newer
 * action owns the state. Otherwise the override is cached and reported as saved, and the draft is
 * closed only while it is still the one that was saved.
 */
internal fun viewSettingsSaveCompletion(isActive: Boolean, draftUnchanged: Boolean): ViewSettingsSaveCompletion =
    if (!isActive) {
        ViewSettingsSaveCompletion(applyOverride = false, clearDraft = false, result = null)
    } else {
        ViewSettingsSaveCompletion(applyOverride = true, clearDraft = draftUnchanged, result = ViewSettingsSaveResult.Success)
    }
