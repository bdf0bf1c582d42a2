package com.obnelia.launcher.data.scraping

/**
 * User's preferred cover art format for scraping.
 */
enum class CoverFormatPreference(val prefValue: String, val mediaTypes: List<String>) {
    /**
     * prefValue is the persisted string matched by fromPrefValue, so renaming it makes stored
     * choices fall back to DEFAULT. Within a tier, mediaTypes are tried in list order.
     */
    BOX_2D("box_2d", listOf("box-2D")),
    BOX_3D("box_3d", listOf("box-3D")),
    /**
     * Physical media covers, stored under the `support-2D` folder. The 2D variant
     * preserves aspect ratio; `support-texture`/`box-texture` are UV maps
     * (squashed when displayed as covers). Tried in this order.
     */
    PHYSICAL_MEDIA(
        "physical_media",
        listOf("support-2D", "support-texture", "box-texture"),
    ),
    /** Screenshot mixes → the `mixrbv1`/`mixrbv2` dirs. */
    MIX("mix", listOf("mixrbv1", "mixrbv2")),
    ;

    /**
     * Example tiers: MIX gives [[mixrbv1, mixrbv2], [box-2D]], BOX_3D gives [[box-3D], [box-2D]],
     * and BOX_2D gives only [[box-2D]].
     */
    companion object {
        /** Default preference: [BOX_2D]. */
        val DEFAULT: CoverFormatPreference = BOX_2D

        /** Resolves a stored preference value, falling back to [DEFAULT] when unknown or null. */
        fun fromPrefValue(value: String?): CoverFormatPreference =
            entries.find { it.prefValue == value } ?: DEFAULT

        /**
         * The cover-type resolution tiers we try, in order: the user's picks first,
         * box_2d ([mediaTypes] of BOX_2D) always as the last tier. A user's [BOX_2D]
         * pick yields the single tier `[[BOX_2D.mediaTypes]]` (no duplicate).
         */
        fun coverTypeTiers(preference: CoverFormatPreference): List<List<String>> =
            if (preference == BOX_2D) listOf(BOX_2D.mediaTypes)
            else listOf(preference.mediaTypes, BOX_2D.mediaTypes)
    }
}
