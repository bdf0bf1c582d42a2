/*
 * Models the three outcomes of parsing a slide layout: a document with any non-fatal issues, a
 * rejection reason, or a schema-version mismatch.
 */
package com.obnelia.launcher.ui.home.slidelayout

sealed interface SlideLayoutParseResult {
    data class Success(
        val document: SlideCanvasDocument,
        val issues: List<SlideCanvasIssue> = emptyList(),
    ) : SlideLayoutParseResult

    data class Invalid(val reason: String) : SlideLayoutParseResult

    data class IncompatibleSchema(val declared: Int, val supported: Int) : SlideLayoutParseResult
}
