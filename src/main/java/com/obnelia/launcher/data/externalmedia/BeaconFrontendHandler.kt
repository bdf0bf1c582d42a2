/*
 * Registers Beacon as a known but unsupported frontend: it has no package name, an empty folder
 * mapping and a root search that always returns no candidates, so the registry never reports it as
 * installed.
 */
package com.obnelia.launcher.data.externalmedia

import com.obnelia.launcher.data.entities.ExternalFrontendId

class BeaconFrontendHandler : ExternalFrontendHandler {
    override val frontendId = ExternalFrontendId.BEACON
    override val displayName = "Beacon"
    override val isSupported = false
    override val packageName: String? = null

    override val folderMapping: ExternalMediaFolderMapping = ExternalMediaFolderMapping(
        mediaRootFolderName = "",
        coverFolderNames = emptyList(),
        screenshotFolderNames = emptyList(),
        fanartFolderNames = emptyList(),
        logoFolderNames = emptyList()
    )

    override fun findRootCandidates(context: android.content.Context): List<ExternalRootCandidate> {
        return emptyList()
    }
}
