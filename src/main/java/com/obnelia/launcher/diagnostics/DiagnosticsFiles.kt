/*
 * Holds diagnostics and feedback file and folder names as compile-time constants, so code
 * referring to these files can share one spelling of each name.
 */
package com.obnelia.launcher.diagnostics

/** Canonical filenames for the diagnostics bundle. */
object DiagnosticsFiles {
    /**
     * Folder name only; none of the file names below contain a path separator.
     */
    const val DIAGNOSTICS_DIR = "diagnostics"
    const val CAPTURE_NOTES_FILE = "capture_notes.txt"
    const val BUNDLE_FILE = "obnelia_diagnostics.zip"

    const val REPORT_METADATA_FILE = "report_metadata.txt"
    const val LAST_CRASH_FILE = "last_crash.txt"
    const val LAST_CRASH_LOGCAT_FILE = "last_crash_logcat.txt"
    const val RECENT_EVENTS_FILE = "recent_events.txt"
    const val LOGCAT_CURRENT_PID_FILE = "logcat_current_pid.txt"
    const val LOGCAT_APP_SCOPE_FILE = "logcat_app_scope.txt"

    // Feedback files.
    const val FEEDBACK_DIR = "feedback"
    const val FEEDBACK_BODY_FILE = "feedback_body.txt"
}
