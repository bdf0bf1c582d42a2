/*
 * Contract for a frontend handler: identity, support flag, package name, media folder mapping and
 * a device search for media roots.
 */
package com.obnelia.launcher.data.externalmedia

import com.obnelia.launcher.data.entities.ExternalFrontendId

interface ExternalFrontendHandler {
    val frontendId: ExternalFrontendId
    val displayName: String
    val isSupported: Boolean
    val packageName: String?
    val folderMapping: ExternalMediaFolderMapping

    fun findRootCandidates(context: android.content.Context): List<ExternalRootCandidate>
}
