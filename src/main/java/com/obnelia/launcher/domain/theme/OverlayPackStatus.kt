package com.obnelia.launcher.domain.theme

/**
 * Answers the supporting questions of pack application: which consoles a pack is linked to,
 * and how fully it applies. Pure logic on immutable inputs. Identity resolves by folder name
 * only; display names never participate.
 */
object OverlayPackStatus {
    fun applyStatus(
        packId: String,
        packOverlayKeys: Set<String>,
        installedPlatforms: List<OverlayBulkApply.PlatformOverlayState>,
        sources: Map<String, OverlaySelection>,
        aliasCandidates: (String) -> List<String>,
    ): OverlayPackApplyStatus {
        // Both sides are lowercased, so a key "SNES" matches an alias "snes", and keys differing
        // only in case collapse to one.
        val keys = packOverlayKeys.map { it.lowercase() }.toSet()
        val matching = installedPlatforms.filter { platform ->
            aliasCandidates(platform.internalName).any { it.lowercase() in keys }
        }
        // Only matching consoles are counted, so linked never exceeds matching. A console with no
        // source entry counts as unlinked.
        val linked = matching.count { selectsPack(sources[it.id], packId) }
        return OverlayPackApplyStatus(
            matchingPlatformCount = matching.size,
            linkedPlatformCount = linked,
        )
    }

    /** Display names of the consoles a pack is currently linked to, in input order. */
    fun linkedPlatformNames(
        packId: String,
        installedPlatforms: List<OverlayBulkApply.PlatformOverlayState>,
        sources: Map<String, OverlaySelection>,
    ): List<String> =
        installedPlatforms
            .filter { selectsPack(sources[it.id], packId) }
            .map { it.displayName }

    /**
     * Selection kinds other than Pack never count, even when they carry an equal id.
     */
    private fun selectsPack(selection: OverlaySelection?, packId: String): Boolean =
        selection is OverlaySelection.Pack && selection.packId == packId
}
