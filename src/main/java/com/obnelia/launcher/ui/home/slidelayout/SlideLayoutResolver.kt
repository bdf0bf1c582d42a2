package com.obnelia.launcher.ui.home.slidelayout

/**
 * Resolves a raw slide layout against what the install actually has, and against the active
 * platform. Pure: nothing here touches `Context`, `Drawable` or XML.
 */
object SlideLayoutResolver {

    /**
     * A placement after the first pass, before any rule that needs to see the whole layout.
     */
    private data class CandidateWidget(
        val instance: SlideWidgetInstance,
        val address: SlideWidgetAddress,
        val isVisible: Boolean,
        val emptyState: Boolean,
        val previewDraw: SlidePreviewDraw?,
        val placeholder: SlidePlaceholderReason?,
    ) {
        /** Survives the first pass at all. */
        val isKept: Boolean get() = isVisible || emptyState || placeholder != null
    }

    /**
     * Two passes: the first decides each widget alone, the second drops widgets using facts about
     * the whole layout. Rows and zones left empty are removed, but each address keeps the raw
     * zone, row and item indices, so addresses can skip numbers.
     */
    fun resolve(layout: SlideLayout, availability: SlideContentAvailability): ResolvedSlideLayout {
        val candidates = layout.zones.mapIndexed { zoneIndex, zone ->
            zone.rows.mapIndexed { rowIndex, row ->
                row.items.mapIndexed { itemIndex, raw ->
                    // Order matters: resolve Auto, decide the reason, decide the empty state,
                    // decide the draw. Each step reads the already decided variant.
                    val item = raw.decided(availability)
                    // Reads the decided variant, so an Auto area with preview games is judged as
                    // Fan and gets no reason.
                    val reason = item.placeholderReason(availability)
                    // True only for a LastPlayed preview area with NothingPlayed on an active
                    // canvas. Such a widget is kept but gets no placeholder.
                    val emptyState = reason.rendersEmptyState(item, availability)
                    CandidateWidget(
                        instance = item,
                        address = SlideWidgetAddress(zoneIndex, rowIndex, itemIndex),
                        isVisible = reason == null,
                        emptyState = emptyState,
                        previewDraw = item.previewDraw(reason, emptyState),
                        placeholder = reason.takeIf { !emptyState && availability.keepPlaceholders },
                    )
                }
            }
        }

        // Scans every zone before any filtering. It counts only widgets with no reason, so a logo
        // kept as a placeholder does not hide the fallback title.
        val anyImageForegroundVisible = candidates.asSequence()
            .flatten()
            .flatten()
            .any { it.isVisible && it.instance.type.isImageForeground }

        // True only when no preview area was kept and the platform is not the collections hub.
        val noPreviewKept = candidates.asSequence()
            .flatten()
            .flatten()
            .none { it.isKept && it.instance.type == SlideWidgetType.PreviewArea } &&
            !availability.isCollectionsPlatform

        val zones = layout.zones.mapIndexedNotNull { zoneIndex, zone ->
            val rows = zone.rows.mapIndexedNotNull { rowIndex, row ->
                val items = candidates[zoneIndex][rowIndex]
                    .filter { it.isKept }
                    .filter { it.survivesTitleFallback(anyImageForegroundVisible) }
                    .map { candidate ->
                        ResolvedWidget(
                            instance = candidate.instance,
                            address = candidate.address,
                            logoExpanded = noPreviewKept,
                            previewDraw = candidate.previewDraw,
                            placeholder = candidate.placeholder,
                        )
                    }
                // A row whose items were all dropped is removed rather than kept empty.
                if (items.isEmpty()) return@mapIndexedNotNull null
                ResolvedRow(
                    spacingBefore = row.spacingBefore,
                    itemGap = row.itemGap,
                    items = items,
                )
            }
            // Likewise a zone with no surviving rows is removed.
            if (rows.isEmpty()) return@mapIndexedNotNull null
            ResolvedZone(
                left = zone.left,
                top = zone.top,
                width = zone.width,
                height = zone.height,
                align = zone.align,
                gap = zone.gap,
                inset = zone.inset,
                rows = rows,
            )
        }

        return ResolvedSlideLayout(scrim = layout.scrim, zones = zones)
    }

    /**
     * Drops the Title fallback when it is redundant next to a logo or icon. Every other widget,
     * and every other [SlideWidgetVariant] of the Title, passes through untouched.
     */
    private fun CandidateWidget.survivesTitleFallback(anyImageForegroundVisible: Boolean): Boolean {
        if (instance.type != SlideWidgetType.Title) return true
        if (instance.variant != SlideWidgetVariant.Fallback) return true
        // The flag covers the whole layout, so a visible logo in another zone also drops this
        // title.
        return !anyImageForegroundVisible
    }

    /** Runs first: resolves an `Auto` preview area from the content before anything else reads it. */
    private fun SlideWidgetInstance.decided(availability: SlideContentAvailability): SlideWidgetInstance {
        if (type != SlideWidgetType.PreviewArea) return this
        if (variant != SlideWidgetVariant.Auto) return this
        return copy(
            variant = when {
                // Fan wins when both kinds of content exist.
                availability.hasPreviewGames -> SlideWidgetVariant.Fan
                availability.hasLastPlayedGame -> SlideWidgetVariant.LastPlayed
                // Nothing to show at all: there is no card to draw and nothing for the empty
                // state to report about, so the area stays Auto.
                else -> return this
            },
        )
    }

    /**
     * Decides which art the renderer draws for the decided variant. A preview area with a
     * placeholder reason draws nothing.
     */
    private fun SlideWidgetInstance.previewDraw(
        reason: SlidePlaceholderReason?,
        emptyState: Boolean,
    ): SlidePreviewDraw? {
        if (type != SlideWidgetType.PreviewArea) return null
        // Checked before the reason, because an empty-state widget always carries NothingPlayed
        // and would otherwise draw nothing.
        if (emptyState) return SlidePreviewDraw.Empty
        if (reason != null) return null
        return when (variant) {
            SlideWidgetVariant.Auto,
            SlideWidgetVariant.IconOrLogo,
            SlideWidgetVariant.Fallback,
            -> null
            SlideWidgetVariant.Fan -> SlidePreviewDraw.Fan
            SlideWidgetVariant.LastPlayed -> SlidePreviewDraw.Card
        }
    }

    private fun SlideWidgetInstance.placeholderReason(
        availability: SlideContentAvailability,
    ): SlidePlaceholderReason? = when (type) {
        // An active canvas counts as having a logo.
        SlideWidgetType.Logo -> SlidePlaceholderReason.NoLogo
            .unless(availability.hasLogo || availability.canvasActive)

        SlideWidgetType.Icon -> SlidePlaceholderReason.NoIcon
            .unless(
                when (variant) {
                    // IconOrLogo accepts a logo in place of a missing icon.
                    SlideWidgetVariant.IconOrLogo -> availability.hasIcon || availability.hasLogo
                    else -> availability.hasIcon
                },
            )

        // These always get a reason, so they are never visible and stay only as placeholders.
        SlideWidgetType.GameLogo,
        SlideWidgetType.GameTitle,
        SlideWidgetType.Achievements,
        SlideWidgetType.Details,
        -> SlidePlaceholderReason.NoGamesToPreview

        SlideWidgetType.PreviewArea -> previewAreaReason(variant, availability)

        // A Title never reports a placeholder reason.
        SlideWidgetType.Title -> null
    }

    /**
     * Decides the placeholder reason for the preview area, if any.
     */
    private fun previewAreaReason(
        variant: SlideWidgetVariant,
        availability: SlideContentAvailability,
    ): SlidePlaceholderReason? = when {
        // Checked before the variant, so every variant reports CollectionsHub when the area is not
        // allowed.
        !availability.allowsPreviewArea -> SlidePlaceholderReason.CollectionsHub
        else -> when (variant) {
            // These variants never draw a preview, so they report the standard reason.
            SlideWidgetVariant.IconOrLogo,
            SlideWidgetVariant.Fallback,
            -> SlidePlaceholderReason.NoGamesToPreview
            SlideWidgetVariant.Fan ->
                SlidePlaceholderReason.NoGamesToPreview.unless(availability.hasPreviewGames)
            // The single card is all there is and it is not there.
            SlideWidgetVariant.LastPlayed ->
                SlidePlaceholderReason.NothingPlayed.unless(availability.hasLastPlayedGame)
            // An `Auto` that survived the first pass has nothing to show.
            SlideWidgetVariant.Auto ->
                SlidePlaceholderReason.NoGamesToPreview.unless(
                    availability.hasPreviewGames || availability.hasLastPlayedGame,
                )
        }
    }

    /**
     * Whether this widget draws the empty-state sentence. Only a last-played preview area with
     * nothing played, on an active canvas, does.
     */
    private fun SlidePlaceholderReason?.rendersEmptyState(
        item: SlideWidgetInstance,
        availability: SlideContentAvailability,
    ): Boolean = availability.canvasActive &&
        this == SlidePlaceholderReason.NothingPlayed &&
        item.type == SlideWidgetType.PreviewArea &&
        item.variant == SlideWidgetVariant.LastPlayed

    /**
     * Returns the reason only when the content is missing, e.g. NoLogo.unless(true) is null.
     */
    private fun SlidePlaceholderReason.unless(available: Boolean): SlidePlaceholderReason? =
        if (available) null else this
}
