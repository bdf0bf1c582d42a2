package com.obnelia.launcher.domain.theme

/**
 * Which slot a game overlay selection fills (the per-game override or the
 * platform default) and what kind of selection it is.
 */
data class GameOverlaySlotLabel(
    val scope: Scope,
    val kind: Kind,
) {
    enum class Scope { GameOverride, Platform }

    enum class Kind { None, DefaultPreset, Pack, Custom, Library }

    companion object {
        /** Uses the game override when present, otherwise the platform selection. */
        fun derive(
            gameOverride: OverlaySelection?,
            platformSelection: OverlaySelection,
        ): GameOverlaySlotLabel {
            // Any non-null override wins, even OverlaySelection.None, giving GameOverride/None
            // instead of falling back to the platform.
            val (scope, selection) = if (gameOverride != null) {
                Scope.GameOverride to gameOverride
            } else {
                Scope.Platform to platformSelection
            }
            // With no else branch, a new OverlaySelection subtype will not compile until it gets a
            // Kind.
            val kind = when (selection) {
                OverlaySelection.None -> Kind.None
                is OverlaySelection.Default -> Kind.DefaultPreset
                is OverlaySelection.Pack -> Kind.Pack
                OverlaySelection.Custom -> Kind.Custom
                is OverlaySelection.Library -> Kind.Library
            }
            return GameOverlaySlotLabel(scope, kind)
        }
    }
}
