package com.obnelia.launcher.domain.theme

/**
 * Pure helper that builds the checklist rows the user sees in the
 * pack-install dialog and decides which rows are checked by default.
 *
 *  - Platform cards linked to a pack or a built-in default (status=LINKED): row.preChecked = true.
 *  - Platform cards with no selection and no manual overlay (status=EMPTY): row.preChecked = true.
 *  - Platform cards set to `None`, or carrying a Custom or Library overlay: preChecked = false.
 */
object OverlayBulkApply {

    data class Row(
        val platformId: String,
        val platformName: String,
        val status: OverlayBulkApplyStatus,
        val preChecked: Boolean,
        /** The platform's current selection is THIS SAME pack. */
        val selectedByPack: Boolean = false,
    )

    /**
     * Compute the checklist for the incoming pack.
     *
     * @param packId id of the incoming overlay pack
     * @param packOverlayKeys overlay keys the pack declares, compared case-insensitively
     *        (platforms with no matching key are filtered out entirely)
     * @param installedPlatforms library platforms the user already has
     * @param sources current overlay selection per platform id
     * @param aliasCandidates maps a platform's internal name to overlay-key candidates
     */
    fun checklist(
        packId: String,
        packOverlayKeys: Set<String>,
        installedPlatforms: List<PlatformOverlayState>,
        sources: Map<String, OverlaySelection>,
        aliasCandidates: (platformRomMName: String) -> List<String>,
    ): List<Row> {
        /**
         * Lowercasing both sides makes the match case-insensitive, so a pack key "SNES" matches
         * the candidate "snes". An empty key set drops every platform.
         */
        val packKeys = packOverlayKeys.map { it.lowercase() }.toSet()
        return installedPlatforms.mapNotNull { plat ->
            // filter out platforms whose name doesn't match any overlay key
            // the pack declares.
            val candidates = aliasCandidates(plat.internalName)
            // Platforms with no alias candidates, or none the pack declares, get no row, so the
            // result can be shorter than installedPlatforms.
            if (candidates.isEmpty()) return@mapNotNull null
            if (candidates.none { it.lowercase() in packKeys }) return@mapNotNull null

            // A platform missing from sources counts as having no selection. It classifies as
            // EMPTY, or as CUSTOMIZED when it has a manual slot.
            val current = sources[plat.id]
            val status = classify(current, plat.hasManualOverlay)
            // Only true for this same packId. A platform on another pack is still LINKED and
            // pre-checked, but this stays false.
            val selectedByPack = current is OverlaySelection.Pack && current.packId == packId
            Row(
                platformId = plat.id,
                platformName = plat.displayName,
                status = status,
                // EMPTY + LINKED (incl. same-pack) → pre-ticked.
                // CUSTOMIZED + EXPLICIT_NONE → unticked.
                preChecked = status == OverlayBulkApplyStatus.EMPTY ||
                    status == OverlayBulkApplyStatus.LINKED,
                selectedByPack = selectedByPack,
            )
        }
    }

    /** A platform row used for classification. */
    data class PlatformOverlayState(
        val id: String,
        val internalName: String,
        val displayName: String,
        /** `true` when the platform has a manually set overlay slot. */
        val hasManualOverlay: Boolean,
    )

    /** Returns the platform ids that are pre-ticked by the rule. */
    fun preSelectedIds(rows: List<Row>): Set<String> =
        rows.filter { it.preChecked }.map { it.platformId }.toSet()

    /**
     * Branch order matters. None wins over a manual slot, and the slot only counts when the
     * selection is null, so Default plus a manual slot is LINKED.
     */
    private fun classify(
        selection: OverlaySelection?,
        hasCustomSlot: Boolean,
    ): OverlayBulkApplyStatus = when {
        // explicit None beats whatever slot data exists.
        selection == OverlaySelection.None -> OverlayBulkApplyStatus.EXPLICIT_NONE
        // Already linked to any pack OR built-in default — pre-tick it.
        selection is OverlaySelection.Pack -> OverlayBulkApplyStatus.LINKED
        selection is OverlaySelection.Default -> OverlayBulkApplyStatus.LINKED
        // Explicit user pick on a Custom file, a library entry,
        // OR a manual slot with no selection → don't override.
        selection == OverlaySelection.Custom -> OverlayBulkApplyStatus.CUSTOMIZED
        selection is OverlaySelection.Library -> OverlayBulkApplyStatus.CUSTOMIZED
        selection == null && hasCustomSlot -> OverlayBulkApplyStatus.CUSTOMIZED
        // No selection + un-touched → pre-tick.
        else -> OverlayBulkApplyStatus.EMPTY
    }
}
