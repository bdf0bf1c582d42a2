/*
 * Maps each theme setting to three things: the key a pack uses for it in ui_settings, the settings
 * group it belongs to, and its internal preference key. An entry's group comes only from its group
 * argument, and the same group's banner section appears more than once, so declaration order says
 * nothing about grouping. The companion builds one lookup from authored key to entry, so resolving
 * a key is a single map read that yields null for anything unrecognized. The keys that
 * LegacyPresetKeys.translate emits (listMetadataFields, gridMetadataFields and
 * carouselMetadataFields) resolve here to ListMetadataFields, GridMetadataFields and
 * CarouselMetadataFields.
 */
package com.obnelia.launcher.domain.theme

/**
 * The global setting keys a theme may set.
 *
 * Every entry carries its [group], so no full map is hardcoded at apply time. [authoredKey] is the
 * ui_settings key string as authored in the pack; [prefKey] is the internal preference key.
 */
enum class GlobalSetting(
    val authoredKey: String,
    val group: SettingsGroup,
    val prefKey: String,
) {
    // ── PLATFORM_BROWSER ─────────────────────────────────────────────────────
    PlatformBrowserViewMode("platformBrowserViewMode", SettingsGroup.PLATFORM_BROWSER, "platform_browser_view_mode"),
    /**
     * Authored keys are camelCase and preference keys are mostly the snake_case of the same words,
     * as with platformGridColumns and platform_grid_columns. However, prefKey is written out per
     * entry and never derived, so every new entry must state it in full.
     */
    PlatformGridColumns("platformGridColumns", SettingsGroup.PLATFORM_BROWSER, "platform_grid_columns"),
    PlatformGridCardShape("platformGridCardShape", SettingsGroup.PLATFORM_BROWSER, "platform_grid_card_shape"),
    PlatformGridOrientation("platformGridOrientation", SettingsGroup.PLATFORM_BROWSER, "platform_grid_orientation"),
    PlatformCardShowBackground("platformCardShowBackground", SettingsGroup.PLATFORM_BROWSER, "platform_card_show_background"),
    ShowPlatformBackground("showPlatformBackground", SettingsGroup.PLATFORM_BROWSER, "show_platform_background"),
    PlatformCardForeground("platformCardForeground", SettingsGroup.PLATFORM_BROWSER, "platform_card_foreground"),
    PlatformSlidesForeground("platformSlidesForeground", SettingsGroup.PLATFORM_BROWSER, "platform_slides_foreground"),
    ShowPlatformLastPlayed("showPlatformLastPlayed", SettingsGroup.PLATFORM_BROWSER, "show_platform_last_played"),
    ShowPlatformGamePreview("showPlatformGamePreview", SettingsGroup.PLATFORM_BROWSER, "show_platform_game_preview"),
    ShowPlatformGameCount("showPlatformGameCount", SettingsGroup.PLATFORM_BROWSER, "show_platform_game_count"),
    ShowPlatformRandomButton("showPlatformRandomButton", SettingsGroup.PLATFORM_BROWSER, "show_platform_random_button"),

    // ── GAME_VIEWS ───────────────────────────────────────────────────────────
    GameViewMode("gameViewMode", SettingsGroup.GAME_VIEWS, "game_view_mode"),
    ShowGameCounter("showGameCounter", SettingsGroup.GAME_VIEWS, "show_game_counter"),
    TitleOverflowMode("titleOverflowMode", SettingsGroup.GAME_VIEWS, "title_overflow_mode"),
    GridDetailPaneMode("gridDetailPaneMode", SettingsGroup.GAME_VIEWS, "grid_detail_pane_mode"),
    // authored under "gridCardSizeDp"; prefKey stays "grid_card_size"
    GridCardSize("gridCardSizeDp", SettingsGroup.GAME_VIEWS, "grid_card_size"),
    ListCoverSide("listCoverSide", SettingsGroup.GAME_VIEWS, "list_cover_side"),
    ListNameDisplay("listNameDisplay", SettingsGroup.GAME_VIEWS, "list_name_display"),
    ListPaneWidth("listPaneWidth", SettingsGroup.GAME_VIEWS, "list_pane_width"),
    ListShowCoverArt("listShowCoverArt", SettingsGroup.GAME_VIEWS, "list_show_cover_art"),
    ListShowScreenshotVideo("listShowScreenshotVideo", SettingsGroup.GAME_VIEWS, "list_show_screenshot_video"),
    ListShowLogo("listShowLogo", SettingsGroup.GAME_VIEWS, "list_show_logo"),
    GridPaneShowCover("gridPaneShowCover", SettingsGroup.GAME_VIEWS, "grid_pane_show_cover"),
    GridPaneShowScreenshotVideo("gridPaneShowScreenshotVideo", SettingsGroup.GAME_VIEWS, "grid_pane_show_screenshot_video"),
    GridPaneShowLogo("gridPaneShowLogo", SettingsGroup.GAME_VIEWS, "grid_pane_show_logo"),

    // ── APPEARANCE ───────────────────────────────────────────────────────────
    AppFont("appFont", SettingsGroup.APPEARANCE, "app_font"),
    AdaptChromeToBackground("adaptChromeToBackground", SettingsGroup.APPEARANCE, "adapt_chrome_to_background"),
    AppTheme("appTheme", SettingsGroup.APPEARANCE, "app_theme"),
    AccentStyle("accentStyle", SettingsGroup.APPEARANCE, "accent_style"),
    AppAccent("appAccent", SettingsGroup.APPEARANCE, "app_accent"),
    BackgroundStyle("backgroundStyle", SettingsGroup.APPEARANCE, "background_style"),
    SecondaryBackgroundUsesPrimary(
        "secondaryBackgroundUsesPrimary",
        SettingsGroup.APPEARANCE,
        "secondary_background_uses_primary",
    ),
    SecondaryBackgroundStyle("secondaryBackgroundStyle", SettingsGroup.APPEARANCE, "secondary_background_style"),
    BackgroundBlurEnabled("backgroundBlurEnabled", SettingsGroup.APPEARANCE, "background_blur_enabled"),
    BackgroundBlurRadiusDp("backgroundBlurRadiusDp", SettingsGroup.APPEARANCE, "background_blur_radius_dp"),
    BackgroundDimmingEnabled("backgroundDimmingEnabled", SettingsGroup.APPEARANCE, "background_dimming_enabled"),
    BackgroundDimmingAmount("backgroundDimmingAmount", SettingsGroup.APPEARANCE, "background_dimming_amount"),

    // ── PLATFORM_BROWSER ─────────────────────────────────────────────────────
    EnablePlatformBrowser("enablePlatformBrowser", SettingsGroup.PLATFORM_BROWSER, "enable_platform_browser"),
    /**
     * This entry and the next one belong to PLATFORM_BROWSER even though they are declared after
     * the APPEARANCE block, because the group is read from the constructor argument, not from
     * position. Moving an entry between sections changes its ordinal and its place in entries but
     * not its group.
     */
    PlatformGridAnimateActiveCard(
        "platformGridAnimateActiveCard",
        SettingsGroup.PLATFORM_BROWSER,
        "platform_grid_animate_active_card",
    ),
    PlatformGridShowCardOutline(
        "platformGridShowCardOutline",
        SettingsGroup.PLATFORM_BROWSER,
        "platform_grid_show_card_outline",
    ),

    // ── GAME_VIEWS ───────────────────────────────────────────────────────────
    CarouselVerticalAlignment("carouselVerticalAlignment", SettingsGroup.GAME_VIEWS, "carousel_vertical_alignment"),
    CarouselHorizontalAlignment("carouselHorizontalAlignment", SettingsGroup.GAME_VIEWS, "carousel_horizontal_alignment"),
    CarouselTitlePosition("carouselTitlePosition", SettingsGroup.GAME_VIEWS, "carousel_title_position"),
    CarouselTitleAnchor("carouselTitleAnchor", SettingsGroup.GAME_VIEWS, "carousel_title_anchor"),
    CarouselHeightBudgetRatio("carouselHeightBudgetRatio", SettingsGroup.GAME_VIEWS, "carousel_height_budget_ratio"),
    CarouselFocusScale("carouselFocusScale", SettingsGroup.GAME_VIEWS, "carousel_focus_scale"),
    /**
     * The preference key drops words from the authored name: carouselReverseOrderWhenRightAligned
     * is stored as carousel_reverse_when_right. A search for the snake_case form of the authored
     * key will not find it.
     */
    CarouselReverseOrderWhenRightAligned(
        "carouselReverseOrderWhenRightAligned",
        SettingsGroup.GAME_VIEWS,
        "carousel_reverse_when_right",
    ),
    CarouselNameDisplay("carouselNameDisplay", SettingsGroup.GAME_VIEWS, "carousel_name_display"),
    CarouselTitleStyle("carouselTitleStyle", SettingsGroup.GAME_VIEWS, "carousel_title_style"),
    /**
     * Holds a comma-separated list of field names. LegacyPresetKeys.translate writes this key as a
     * Str: Genre,ReleaseDate,Developer,Publisher when a legacy carouselShowMetadata is true, and
     * an empty string when it is false.
     */
    CarouselMetadataFields("carouselMetadataFields", SettingsGroup.GAME_VIEWS, "carousel_metadata_fields"),
    /**
     * The word show from the authored name is missing from the preference key
     * carousel_card_outline. The grid and list outline entries below are shortened the same way,
     * while PlatformGridShowCardOutline keeps it.
     */
    CarouselShowCardOutline("carouselShowCardOutline", SettingsGroup.GAME_VIEWS, "carousel_card_outline"),
    CarouselAnimateActiveCard("carouselAnimateActiveCard", SettingsGroup.GAME_VIEWS, "carousel_animate_active_card"),
    CarouselBalancedLogo("carouselBalancedLogo", SettingsGroup.GAME_VIEWS, "carousel_balanced_logo"),
    CarouselMetadataFirst("carouselMetadataFirst", SettingsGroup.GAME_VIEWS, "carousel_metadata_first"),
    CarouselShowAchievements("carouselShowAchievements", SettingsGroup.GAME_VIEWS, "carousel_show_achievements"),
    CarouselTitleReadabilityShadingEnabled(
        "carouselTitleReadabilityShadingEnabled",
        SettingsGroup.GAME_VIEWS,
        "carousel_title_readability_shading_enabled",
    ),
    CarouselTitleReadabilityShadingStrength(
        "carouselTitleReadabilityShadingStrength",
        SettingsGroup.GAME_VIEWS,
        "carousel_title_readability_shading_strength",
    ),
    GridTitleDisplay("gridTitleDisplay", SettingsGroup.GAME_VIEWS, "grid_title_display"),
    /**
     * Receives ALL_FIELDS or an empty string when a legacy gridShowMetadata boolean is translated.
     * If gridMetadataFields is already present in the same map, translate leaves the legacy entry
     * untouched and this key keeps its authored value.
     */
    GridMetadataFields("gridMetadataFields", SettingsGroup.GAME_VIEWS, "grid_metadata_fields"),
    GridShowCardOutline("gridShowCardOutline", SettingsGroup.GAME_VIEWS, "grid_card_outline"),
    GridAnimateActiveCard("gridAnimateActiveCard", SettingsGroup.GAME_VIEWS, "grid_animate_active_card"),
    /**
     * Gets the same translation as the grid fields entry, driven by a legacy listShowMetadata key.
     */
    ListMetadataFields("listMetadataFields", SettingsGroup.GAME_VIEWS, "list_metadata_fields"),
    ListShowCardOutline("listShowCardOutline", SettingsGroup.GAME_VIEWS, "list_card_outline"),
    ListAnimateActiveCard("listAnimateActiveCard", SettingsGroup.GAME_VIEWS, "list_animate_active_card"),
    ListTitleReadabilityShadingEnabled(
        "listTitleReadabilityShadingEnabled",
        SettingsGroup.GAME_VIEWS,
        "list_title_readability_shading_enabled",
    ),
    ListTitleReadabilityShadingStrength(
        "listTitleReadabilityShadingStrength",
        SettingsGroup.GAME_VIEWS,
        "list_title_readability_shading_strength",
    ),

    // ── PLATFORM_BROWSER ─────────────────────────────────────────────────────
    PlatformGridAnimateAllBackgrounds(
        "platformGridAnimateAllBackgrounds",
        SettingsGroup.PLATFORM_BROWSER,
        "platform_grid_animate_all_backgrounds",
    ),

    // ── APPEARANCE ───────────────────────────────────────────────────────────
    RetroCrtBarrel("retroCrtBarrel", SettingsGroup.APPEARANCE, "retro_crt_barrel"),
    /**
     * Despite the Platform prefix in its name, this setting is grouped under APPEARANCE, so code
     * that selects PLATFORM_BROWSER settings by group will not include it.
     */
    PlatformBackgroundFallback("platformBackgroundFallback", SettingsGroup.APPEARANCE, "platform_background_fallback"),
    BackgroundBlurTargets("backgroundBlurTargets", SettingsGroup.APPEARANCE, "background_blur_targets"),
    BackgroundDimmingTargets("backgroundDimmingTargets", SettingsGroup.APPEARANCE, "background_dimming_targets"),
    UseScreenshotAsBackground("useScreenshotAsBackground", SettingsGroup.APPEARANCE, "use_screenshot_as_background"),
    UseFanartAsBackground("useFanartAsBackground", SettingsGroup.APPEARANCE, "use_fanart_as_background"),
    UseVideoAsBackground("useVideoAsBackground", SettingsGroup.APPEARANCE, "use_video_as_background"),
    BackgroundMediaPriority("backgroundMediaPriority", SettingsGroup.APPEARANCE, "background_media_priority"),
    /**
     * The Secondary entries repeat the four background media settings above under their own
     * authored and preference keys, so a pack sets them separately from the primary ones.
     */
    SecondaryUseScreenshotAsBackground(
        "secondaryUseScreenshotAsBackground",
        SettingsGroup.APPEARANCE,
        "secondary_use_screenshot_as_background",
    ),
    SecondaryUseFanartAsBackground(
        "secondaryUseFanartAsBackground",
        SettingsGroup.APPEARANCE,
        "secondary_use_fanart_as_background",
    ),
    SecondaryUseVideoAsBackground(
        "secondaryUseVideoAsBackground",
        SettingsGroup.APPEARANCE,
        "secondary_use_video_as_background",
    ),
    /**
     * The semicolon after this entry ends the list of enum constants; it is required because the
     * companion object follows in the same body.
     */
    SecondaryBackgroundMediaPriority(
        "secondaryBackgroundMediaPriority",
        SettingsGroup.APPEARANCE,
        "secondary_background_media_priority",
    );

    companion object {
        /**
         * associateBy walks entries in declaration order and keeps the last entry for a repeated
         * key, so two entries sharing an authoredKey would leave the earlier one unreachable
         * through fromAuthoredKey. The keys declared here are all distinct. The map is built once,
         * when the companion is initialized. Lookups are exact and case-sensitive: gridCardSize
         * returns null, while gridCardSizeDp resolves to GridCardSize.
         */
        private val byKey = entries.associateBy { it.authoredKey }

        /** Resolve an authored ui_settings key to its typed setting, or null if unknown. */
        fun fromAuthoredKey(key: String): GlobalSetting? = byKey[key]
    }
}
