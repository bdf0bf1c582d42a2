/*
 * Pairs a suggested Uri with a path string meant for display.
 */
package com.obnelia.launcher.data.externalmedia

import android.net.Uri

data class ExternalRootCandidate(
	val suggestedUri: Uri,
	val displayPath: String
)
