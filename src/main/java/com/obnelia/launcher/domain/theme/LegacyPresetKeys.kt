package com.obnelia.launcher.domain.theme

/**
 * Pure key translation: maps the old individual metadata toggle keys to the new comma-separated
 * metadata-fields keys, so presets authored against the old schema keep working.
 *
 * Mappings (old bool key → new fields key, value = the fields string derived from the old boolean):
 *  - `listShowMetadata`     → `listMetadataFields`     (true → ALL fields;   false → ""   empty)
 *  - `gridShowMetadata`     → `gridMetadataFields`     (true → ALL fields;   false → ""   empty)
 *  - `carouselShowMetadata` → `carouselMetadataFields` (true → CAROUSEL fields; false → ""   empty)
 *
 * The input map is never mutated.
 */
object LegacyPresetKeys {

    /** The full metadata-fields value. */
    const val ALL_FIELDS = "Description,Genre,ReleaseDate,Developer,Publisher"

    /** The carousel field set. */
    const val CAROUSEL_FIELDS = "Genre,ReleaseDate,Developer,Publisher"

    /** Legacy per-slot boolean → (the new fields key, the field-set to emit when the bool is true). */
    private val metadataAliases: Map<String, Pair<String, String>> = mapOf(
        "listShowMetadata" to ("listMetadataFields" to ALL_FIELDS),
        "gridShowMetadata" to ("gridMetadataFields" to ALL_FIELDS),
        "carouselShowMetadata" to ("carouselMetadataFields" to CAROUSEL_FIELDS),
    )

    /**
     * Rewrite the legacy metadata bools in [global] into the new fields keys. Returns [global] itself
     * when it holds no legacy key, otherwise a new map. Behaviour:
     *  - For each `old key → fields key` alias above, when the legacy value is a Bool:
     *      * legacy bool TRUE → the fields key becomes the full field-set
     *      * legacy bool FALSE → the fields key becomes `""` (empty, not absent — this is the
     *        "metadata hidden" state)
     *  - If the new fields key is already set, the legacy entry passes through unchanged.
     *  - Any other key passes through unchanged.
     */
    fun translate(global: Map<String, PresetRawValue>): Map<String, PresetRawValue> {
        // Fast path: nothing to translate.
        if (global.keys.none { it in metadataAliases }) return global
        // LinkedHashMap keeps the input order, so a translated entry takes the legacy key's
        // position under the new key.
        val out = LinkedHashMap<String, PresetRawValue>(global.size)
        for ((key, raw) in global) {
            val alias = metadataAliases[key]
            // Only a Bool legacy value is translated. Any other type, such as the string "true",
            // stays under the old key, which fromAuthoredKey does not resolve.
            val legacyBool = (raw as? PresetRawValue.Bool)?.value
            // The new-key check reads the original global map, not out, so the result never
            // depends on key order. On translation the legacy key itself is dropped:
            // {gridShowMetadata: false} becomes {gridMetadataFields: ""}.
            when {
                alias == null || legacyBool == null -> out[key] = raw
                // New fields key already set → trust it; the legacy entry passes through.
                alias.first in global -> out[key] = raw
                else -> out[alias.first] = PresetRawValue.Str(
                    if (legacyBool) alias.second else "",
                )
            }
        }
        return out
    }
}
