/*
 * Pairs a DetailComponentKind with a platform count that may be null.
 */
package com.obnelia.launcher.ui.home.settings.sections

data class DetailComponentSummary(
    val kind: DetailComponentKind,
    val platformCount: Int?
)
