/*
 * Calls clearParentM3uReferences for the platform first, then points each link's child ROM at its
 * parent ROM, one update per link.
 */
package com.obnelia.launcher.data.repository

internal suspend fun RomRepository.linkMultiDiscChildFiles(
    platformId: String,
    links: List<RomRepository.MultiDiscLink>,
) {
    romDao.clearParentM3uReferences(platformId)
    links.forEach { link ->
        romDao.updateParentM3uRomId(
            id = link.childRomId,
            platformId = platformId,
            parentM3uRomId = link.parentRomId,
        )
    }
}
