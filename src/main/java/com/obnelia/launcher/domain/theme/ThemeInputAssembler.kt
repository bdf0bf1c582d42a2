package com.obnelia.launcher.domain.theme

/**
 * Selection-state-aware assembly of [ComponentResolutionInput] / [OverlayResolutionInput]
 * from live theme selection state.
 *
 * The caller's [State] (selected themes, per-type overrides, alias candidates) is read once, at
 * input-construction time, and turned into plain data inputs.
 */
object ThemeInputAssembler {

    /**
     * Theme-selection state a caller already holds and threads into assembly, plus a
     * per-platform [overriddenTypes] flag because this assembler resolves a single platform at a
     * time.
     */
    data class State(
        val selectionsByType: Map<ThemeComponentType, String>,
        val overriddenTypes: Set<ThemeComponentType>,
        val selectedThemesById: Map<String, ParsedTheme>,
        val aliasCandidates: (String) -> List<String> = { listOf(it) }
    )

    /**
     * Assembles one [ThemeComponentType]'s [ComponentResolutionInput] for a single platform from
     * the live [state]. The theme's global fallback is applied only for
     * [ThemeComponentType.BACKGROUNDS].
     */
    fun assembleComponent(
        type: ThemeComponentType,
        platformInternalName: String,
        manualAsset: String?,
        state: State
    ): ComponentResolutionInput {
        // With no selection, the theme, component and per-system asset are all null. selectedTheme
        // still reports themeId when that id has no loaded theme.
        val themeId = state.selectionsByType[type]
        val theme = themeId?.let { state.selectedThemesById[it] }
        val component = theme?.component(type)
        // Read from state whether or not a theme was found.
        val overridden = type in state.overriddenTypes
        // Aliases are tried in the order aliasCandidates returns them, and the first one with an
        // asset wins. By default only the name itself is tried.
        val perSystem = component?.let { comp ->
            state.aliasCandidates(platformInternalName).firstNotNullOfOrNull { comp.assetFor(it) }
        }
        return ComponentResolutionInput(
            selectedThemeId = themeId,
            overrideActive = overridden,
            themePerPlatformAsset = perSystem,
            themeGlobalAsset = if (type == ThemeComponentType.BACKGROUNDS) component?.global else null,
            manualAsset = manualAsset
        )
    }

    /**
     * Assembles the inputs for [ThemeComponentType.APPEARANCE_TYPES] at once, keyed by
     * component type: each type's [manualAssets] path (if any) through [assembleComponent].
     */
    fun assembleAll(
        platformInternalName: String,
        manualAssets: Map<ThemeComponentType, String>,
        state: State
    ): Map<ThemeComponentType, ComponentResolutionInput> = buildMap {
        // Each appearance type gets an entry, even with no manual asset or selection.
        for (type in ThemeComponentType.APPEARANCE_TYPES) {
            put(
                type,
                assembleComponent(
                    type = type,
                    platformInternalName = platformInternalName,
                    manualAsset = manualAssets[type],
                    state = state
                )
            )
        }
    }

    /**
     * Assembles the [OverlayResolutionInput] for a single platform from live overlay selection
     * state. An [OverlaySelection.Pack] selection resolves against the caller's live [State]: the
     * selected pack theme's overlay component is searched across the platform's alias candidates
     * and the entry matched by id.
     */
    fun assembleOverlay(
        platformInternalName: String,
        selection: OverlaySelection,
        presetEntry: ResolvedOverlay?,
        customEntry: ResolvedOverlay?,
        state: State,
        libraryEntry: ResolvedOverlay? = null
    ): OverlayResolutionInput {
        // Null for any non-Pack selection, for a pack id missing from selectedThemesById, or when
        // no alias lists an entry with the wanted id.
        val packEntry = (selection as? OverlaySelection.Pack)?.let { pack ->
            state.selectedThemesById[pack.packId]
                ?.overlayComponent()
                ?.let { component ->
                    state.aliasCandidates(platformInternalName).firstNotNullOfOrNull { alias ->
                        component.entriesFor(alias).firstOrNull { it.id == pack.entryId }
                    }
                }
                ?.let { entry ->
                    ResolvedOverlay(entry.imagePath, entry.maskPath, entry.config, AppearanceSource.None)
                }
        }
        // Preset, custom and library entries pass through unchanged.
        return OverlayResolutionInput(
            selection = selection,
            presetEntry = presetEntry,
            packEntry = packEntry,
            customEntry = customEntry,
            libraryEntry = libraryEntry
        )
    }

}
