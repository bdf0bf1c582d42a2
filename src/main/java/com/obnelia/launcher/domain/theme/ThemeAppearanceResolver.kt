package com.obnelia.launcher.domain.theme

/**
 * Pure domain logic that turns the theme-appearance settings into the assets the catalog screens draw.
 *
 * The qualifier chain for one component resolves, in order:
 *  1. Manual asset, when no theme is selected or the override is active
 *  2. Per-platform theme asset
 *  3. Global theme asset
 *  4. Manual asset
 *  5. none
 */
object ThemeAppearanceResolver {

    /**
     * Resolves one component (background/logo/icon) for a platform, applying the manual-confirmation
     * gate: an active theme choice takes precedence over a manual asset **unless** the
     * user has [ComponentResolutionInput.overrideActive] turned on. With the override off the theme
     * wins; a manual asset is only used as a fallback when the theme provides nothing for the slot.
     */
    fun resolveComponent(input: ComponentResolutionInput): ResolvedAsset {
        // With no theme selected the manual asset (or NONE) is the only candidate, and any theme
        // assets are ignored.
        val themeId = input.selectedThemeId ?: return input.manualAsset.asManual()
        // The override returns before any theme lookup, so a null manual asset yields NONE instead
        // of falling back to the theme.
        if (input.overrideActive) return input.manualAsset.asManual()
        // A per-platform asset beats the global one. Both are tagged with the selected theme id.
        input.themePerPlatformAsset?.let { return ResolvedAsset(it, AppearanceSource.Theme(themeId)) }
        input.themeGlobalAsset?.let { return ResolvedAsset(it, AppearanceSource.Theme(themeId)) }
        // The theme has nothing for this slot, so the manual asset is the fallback.
        return input.manualAsset.asManual()
    }

    private fun String?.asManual(): ResolvedAsset =
        if (this != null) ResolvedAsset(this, AppearanceSource.Manual) else ResolvedAsset.NONE

    /** Resolves all three components for one platform, each from its own [ComponentResolutionInput]. */
    fun resolve(
        background: ComponentResolutionInput,
        logo: ComponentResolutionInput,
        icon: ComponentResolutionInput,
    ): EffectivePlatformAppearance =
        EffectivePlatformAppearance(
            background = resolveComponent(background),
            logo = resolveComponent(logo),
            icon = resolveComponent(icon),
        )

    /**
     * Resolves one screen-frame overlay for a platform from its [OverlaySelection]. The chosen entry is
     * returned with its source set by the selection kind and, for library/preset/pack choices, enabled
     * only when both the selection and the entry are enabled. A missing entry yields [ResolvedOverlay.NONE].
     * `None` hides the overlay, distinct from `Default`.
     */
    fun resolveOverlay(input: OverlayResolutionInput): ResolvedOverlay =
        when (val sel = input.selection) {
            OverlaySelection.None -> ResolvedOverlay.NONE
            // Custom keeps the entry's own enabled flag. Only Library, Default and Pack combine it
            // with the selection's flag.
            OverlaySelection.Custom -> input.customEntry
                ?.copy(source = AppearanceSource.Manual)
                ?: ResolvedOverlay.NONE
            is OverlaySelection.Library -> {
                val entry = input.libraryEntry ?: return ResolvedOverlay.NONE
                // The overlay is enabled only if both flags are true. For example, selection true
                // and entry false gives false.
                entry.copy(
                    config = entry.config.copy(enabled = sel.enabled && entry.config.enabled),
                    source = AppearanceSource.Manual,
                )
            }
            is OverlaySelection.Default -> {
                val entry = input.presetEntry ?: return ResolvedOverlay.NONE
                entry.copy(
                    config = entry.config.copy(enabled = sel.enabled && entry.config.enabled),
                    source = AppearanceSource.Builtin(sel.presetId),
                )
            }
            is OverlaySelection.Pack -> {
                val entry = input.packEntry ?: return ResolvedOverlay.NONE
                entry.copy(
                    config = entry.config.copy(enabled = sel.enabled && entry.config.enabled),
                    source = AppearanceSource.Theme(sel.packId),
                )
            }
        }

    /**
     * Resolves a per-game overlay override. A null [input] (no per-game override) defers to the
     * platform overlay. Otherwise the selection replaces the platform overlay when its entry resolves,
     * and `None` hides the overlay for this game.
     */
    fun resolveGameOverlay(input: OverlayResolutionInput?): GameOverlayResolution {
        if (input == null) return GameOverlayResolution.UsePlatform
        // Each branch checks the same entry that resolveOverlay reads, so Override never wraps a
        // NONE caused by a missing entry.
        return when (val sel = input.selection) {
            // Hide/none always applies, even with no entries resolvable.
            OverlaySelection.None -> GameOverlayResolution.Override(ResolvedOverlay.NONE)
            // Concrete overlays apply only when their entry resolves; otherwise fall back to platform.
            OverlaySelection.Custom ->
                if (input.customEntry != null) GameOverlayResolution.Override(resolveOverlay(input))
                else GameOverlayResolution.UsePlatform
            is OverlaySelection.Library ->
                if (input.libraryEntry != null) GameOverlayResolution.Override(resolveOverlay(input))
                else GameOverlayResolution.UsePlatform
            is OverlaySelection.Default ->
                if (input.presetEntry != null) GameOverlayResolution.Override(resolveOverlay(input))
                else GameOverlayResolution.UsePlatform
            is OverlaySelection.Pack ->
                if (input.packEntry != null) GameOverlayResolution.Override(resolveOverlay(input))
                else GameOverlayResolution.UsePlatform
        }
    }
}
