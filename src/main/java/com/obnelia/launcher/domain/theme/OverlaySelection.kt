package com.obnelia.launcher.domain.theme

/**
 * The user's overlay pick for one (pack, platform), as a discriminated union.
 *
 * [Pack], [Library] and [Default] carry an `enabled` flag that a toggle flips
 * without losing the pick. [None] ("Off") means nothing draws.
 */
sealed interface OverlaySelection {

    /** Sanctioned off. */
    data object None : OverlaySelection

    /** An overlay from inside this theme, identified by pack and entry. */
    data class Pack(
        val packId: String,
        val entryId: String,
        val enabled: Boolean = true,
    ) : OverlaySelection

    /** An entry from the library shelf. */
    data class Library(
        val entryId: String,
        val enabled: Boolean = true,
    ) : OverlaySelection

    /** A stock overlay backed by a preset. */
    data class Default(
        val presetId: String,
        val enabled: Boolean = true,
    ) : OverlaySelection

    /** The theme-scoped custom overlay slot. */
    data object Custom : OverlaySelection

    /**
     * activeFor returns an explicit row as-is, including a Pack, Library or Default whose enabled
     * flag is false, so consumers still have to check that flag. Custom carries no flag, so
     * turning it off means writing an explicit None row.
     */
    companion object {
        /**
         * The row the consumers actually read. `null` (no row yet) is [None] unless
         * the pack already carries a custom slot, in which case it is [Custom].
         * An explicit row wins outright, including an explicit [None].
         */
        fun activeFor(rowSelection: OverlaySelection?, hasCustomSlot: Boolean): OverlaySelection =
            rowSelection
                ?: if (hasCustomSlot) Custom else None
    }
}
