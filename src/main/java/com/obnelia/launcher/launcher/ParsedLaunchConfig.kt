/*
 * Holds an intent description already parsed into its parts: target component or package, action,
 * data URI, MIME type, typed extras, categories and activity flags. ActivityFlag maps each
 * "--activity-..." option string to the matching Intent flag constant. intentFlags folds the
 * chosen flags into one int that can be passed to an Intent.
 */
package com.obnelia.launcher.launcher

import android.content.ComponentName
import android.content.Intent

/**
 * Parsed launch configuration
 */
data class ParsedLaunchConfig(
    val componentName: ComponentName?,
    val packageName: String?,
    val action: String?,
    val dataUri: String?,
    val mimeType: String?,
    val extras: List<TypedExtra>,
    val categories: Set<String>,
    val activityFlags: Set<ActivityFlag>
) {
    /**
     * Activity flags that can be applied to Intents
     */
    enum class ActivityFlag(val flag: String, val intentFlag: Int) {
        CLEAR_TASK("--activity-clear-task", Intent.FLAG_ACTIVITY_CLEAR_TASK),
        CLEAR_TOP("--activity-clear-top", Intent.FLAG_ACTIVITY_CLEAR_TOP),
        NO_HISTORY("--activity-no-history", Intent.FLAG_ACTIVITY_NO_HISTORY),
        NO_ANIMATION("--activity-no-animation", Intent.FLAG_ACTIVITY_NO_ANIMATION),
        NEW_TASK("--activity-new-task", Intent.FLAG_ACTIVITY_NEW_TASK),
        SINGLE_TOP("--activity-single-top", Intent.FLAG_ACTIVITY_SINGLE_TOP),
        REORDER_TO_FRONT("--activity-reorder-to-front", Intent.FLAG_ACTIVITY_REORDER_TO_FRONT),
        RESET_TASK_IF_NEEDED("--activity-reset-task-if-needed", Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED),
    }

    /**
     * Get combined Intent flags
     */
    val intentFlags: Int get() {
        // Starting at 0 means an empty set yields no flags. OR-ing only sets bits, so for example
        // NEW_TASK and CLEAR_TASK together give both bits set.
        var flags = 0
        activityFlags.forEach { flags = flags or it.intentFlag }
        return flags
    }
}
