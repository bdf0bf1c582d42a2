package com.obnelia.launcher.data.themes

import com.obnelia.launcher.ui.home.slidelayout.SlideCanvasIssue
import com.obnelia.launcher.ui.home.slidelayout.SlideCanvasValidator
import com.obnelia.launcher.ui.home.slidelayout.SlideLayoutJson
import com.obnelia.launcher.ui.home.slidelayout.SlideLayoutParseResult
import com.obnelia.launcher.ui.home.slidelayout.SlideSurface

/**
 * Generic theme-canvas persistence seam: reads and writes the canvas
 * override JSON for a [SlideSurface].
 */
interface ThemeCanvasStore {
    /** Persist `json` as the override; null clears it. Returns true on success. */
    suspend fun write(
        surface: SlideSurface,
        json: String?,
    ): Boolean

    /** The current override's JSON, or null if no override is set. */
    suspend fun currentJson(surface: SlideSurface): String?

    companion object {
        /**
         * Round-trip a JSON blob through [SlideLayoutJson] and verify the
         * resulting document has no validation errors.
         *
         * Returns true when the JSON parses to a document with no
         * [SlideCanvasIssue.Severity.Error] from parsing or [SlideCanvasValidator].
         */
        fun isUsable(json: String): Boolean {
            // A failed parse is unusable whatever issues it carries.
            val parsed =
                (SlideLayoutJson.fromJson(json) as? SlideLayoutParseResult.Success) ?: return false
            // Warnings from parsing or validation are allowed, and only Error severity makes the
            // JSON unusable.
            val hasErrors =
                (parsed.issues + SlideCanvasValidator.validate(parsed.document)).any {
                    it.severity == SlideCanvasIssue.Severity.Error
                }
            return !hasErrors
        }
    }
}
