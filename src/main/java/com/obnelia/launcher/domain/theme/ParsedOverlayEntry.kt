package com.obnelia.launcher.domain.theme

/**
 * One overlay entry, the unit of selection. `maskPath` is null when the entry
 * ships no mask.
 */
data class ParsedOverlayEntry(
    val imagePath: String,
    val maskPath: String?,
    val config: OverlayConfig,
    val id: String = DEFAULT_ENTRY_ID,
    val name: String? = null,
    /** True for the platform's default entry. */
    val isDefault: Boolean = false,
) {
    /**
     * Entries built without an id all get this one, so ids differ only when set explicitly.
     */
    companion object {
        /** The default-entry id. */
        const val DEFAULT_ENTRY_ID = "default"
    }
}
