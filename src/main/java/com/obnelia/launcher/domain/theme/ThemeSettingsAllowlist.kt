/*
 * Turns a raw preset value for one global setting into a typed PlannedValue, or null, by checking
 * it against a fixed set of names or a pair of numeric bounds. coerceGlobal is the only entry
 * point: it picks the allowlist or bounds for the setting, hands the raw value to a
 * ThemeSettingsCoercion helper, and wraps a non-null result in the PlannedValue variant that fits
 * the setting. The pack's asset availability is the only outside input, and it can add a custom
 * token to the font and wallpaper sets. The object holds no mutable state, so calls can come in
 * any order.
 */
package com.obnelia.launcher.domain.theme

/**
 * The apply-side allowlist: for every global slot, the closed set of accepted
 * values (or coercion bounds).
 *
 * PlatformCardForeground/PlatformSlidesForeground: accepts all four choices
 * (Title/Logo/Icon/Hide).
 *
 * BackgroundStyle, SecondaryBackgroundStyle and PlatformBackgroundFallback
 * also accept the custom-wallpaper token when the pack provides that wallpaper;
 * AppFont accepts the custom font token when the pack provides a font.
 */
object ThemeSettingsAllowlist {

    /**
     * Bounds passed as the min and max arguments of ThemeSettingsCoercion.asClampedInt for
     * PlatformGridColumns; changing them moves the accepted column range, now 2 to 8.
     */
    const val MIN_COLUMNS = 2
    const val MAX_COLUMNS = 8
    /**
     * Grid card size bounds in dp, used only by GridCardSize.
     */
    const val MIN_GRID_CARD_DP = 80f
    const val MAX_GRID_CARD_DP = 160f
    /**
     * Blur radius bounds in dp, used only by BackgroundBlurRadiusDp.
     */
    const val MIN_BLUR_DP = 0f
    const val MAX_BLUR_DP = 8f
    /**
     * Bounds for BackgroundDimmingAmount; the upper limit is 0.5, not 1.
     */
    const val MIN_DIMMING = 0f
    const val MAX_DIMMING = 0.5f
    /**
     * Height budget expressed as a ratio; the 0.5 to 1.0 pair is handed to asClampedFloat for
     * CarouselHeightBudgetRatio.
     */
    const val MIN_CAROUSEL_HEIGHT_BUDGET = 0.5f
    const val MAX_CAROUSEL_HEIGHT_BUDGET = 1.0f
    /**
     * Focus scale bounds for CarouselFocusScale, from 1.0 to 2.0.
     */
    const val MIN_CAROUSEL_FOCUS_SCALE = 1.0f
    const val MAX_CAROUSEL_FOCUS_SCALE = 2.0f
    const val MIN_CRT_BARREL = 0.0f
    const val MAX_CRT_BARREL = 1.0f

    /**
     * Tokens that are added to an allowed set only when the pack supplies the matching asset; they
     * are private, so the public base sets never contain them.
     */
    private const val CUSTOM_WALLPAPER = "CustomWallpaper"
    private const val CUSTOM_FONT = "Custom"

    /**
     * Base allowlists are public read-only sets. PlatformCardForeground and
     * PlatformSlidesForeground both draw from platformCardForegrounds.
     */
    val platformBrowserViewModes = setOf("Slides", "Grid")
    val platformGridCardShapes = setOf("Landscape", "Square", "Vertical")
    val platformGridOrientations = setOf("Vertical", "Horizontal")
    val platformCardForegrounds = setOf("Title", "Logo", "Icon", "Hide")
    val gameViewModes = setOf("List", "Carousel", "Grid")
    val titleOverflowModes = setOf("Scroll", "Wrap")
    val gridDetailPaneModes = setOf("Off", "Left", "Right")
    val listCoverSides = setOf("Left", "Right")
    val listNameDisplays = setOf("Title", "LogoWheel")
    val listPaneWidths = setOf("Half", "WidePane")
    /**
     * Six built-in fonts; when the pack has a font, AppFont accepts a seventh name, Custom.
     */
    val appFonts = setOf("System", "Serif", "Monospace", "Pixel", "Retro", "Arcade")
    val appThemes = setOf("System", "Light", "Dark", "Oled")
    val accentStyles = setOf("Classic", "Retro")
    val appAccents = setOf("Dynamic", "Blue", "Red", "Green", "Yellow", "Purple", "Pink", "Orange")
    /**
     * Seven base styles shared by BackgroundStyle and SecondaryBackgroundStyle; a matching pack
     * wallpaper adds CustomWallpaper, giving eight.
     */
    val backgroundStyles = setOf(
        "None", "Waves", "Particles", "FloatingSymbols", "FloatingSymbolsColorful",
        "PlatformBackground", "SystemWallpaper",
    )
    val carouselVerticalAlignments = setOf("Top", "Center", "Bottom")
    val carouselHorizontalAlignments = setOf("Left", "Center", "Right")
    val carouselTitlePositions = setOf("Above", "Below", "Hidden")
    val carouselTitleAnchors = setOf("NearCover", "ScreenEdge")
    val carouselNameDisplays = setOf("Title", "Logo")
    val carouselTitleStyles = setOf("Card", "Plain")
    val gridTitleDisplays = setOf("Off", "Focused")
    val titleShadingStrengths = setOf("Subtle", "Medium", "Strong", "Solid")
    /**
     * Blur and dimming targets: three wallpaper sources plus the same three media ids found in
     * backgroundMediaIds.
     */
    val backgroundEffectTargets = setOf(
        "platform_background", "custom_wallpaper", "system_wallpaper",
        "fanart", "screenshot", "video",
    )
    val gameMetadataFields = setOf("Description", "Genre", "ReleaseDate", "Developer", "Publisher")
    val backgroundMediaIds = setOf("fanart", "screenshot", "video")
    /**
     * Same names as backgroundStyles minus PlatformBackground. The custom token is the only
     * addition, so the fallback's allowed set never contains PlatformBackground.
     */
    val platformBackgroundFallbacks = setOf(
        "None", "Waves", "Particles", "FloatingSymbols", "FloatingSymbolsColorful", "SystemWallpaper",
    )

    /**
     * The when is used as an expression and has no else branch, so every GlobalSetting must be
     * listed here or the code will not compile; adding a setting means choosing its allowlist or
     * bounds. A null from any helper passes through the ?.let wrappers unchanged, so a null result
     * always comes from the helper. Callers that omit wallpapers get PackAssetAvailability.NONE.
     */
    fun coerceGlobal(setting: GlobalSetting, raw: PresetRawValue, wallpapers: PackAssetAvailability = PackAssetAvailability.NONE): PlannedValue? = when (setting) {
        // enums/strings
        GlobalSetting.PlatformBrowserViewMode -> enumValue(raw, platformBrowserViewModes)
        GlobalSetting.PlatformGridCardShape -> enumValue(raw, platformGridCardShapes)
        GlobalSetting.PlatformGridOrientation -> enumValue(raw, platformGridOrientations)
        GlobalSetting.PlatformCardForeground -> enumValue(raw, platformCardForegrounds)
        GlobalSetting.PlatformSlidesForeground -> enumValue(raw, platformCardForegrounds)
        GlobalSetting.GameViewMode -> enumValue(raw, gameViewModes)
        GlobalSetting.TitleOverflowMode -> enumValue(raw, titleOverflowModes)
        GlobalSetting.GridDetailPaneMode -> enumValue(raw, gridDetailPaneModes)
        GlobalSetting.ListCoverSide -> enumValue(raw, listCoverSides)
        GlobalSetting.ListNameDisplay -> enumValue(raw, listNameDisplays)
        GlobalSetting.ListPaneWidth -> enumValue(raw, listPaneWidths)
        GlobalSetting.AppFont -> {
            // Example: with customFont true, allowed holds the six appFonts plus Custom; with it
            // false, only the six are allowed.
            val allowed = appFonts + if (wallpapers.customFont) setOf(CUSTOM_FONT) else emptySet()
            enumValue(raw, allowed)
        }
        GlobalSetting.AppTheme -> enumValue(raw, appThemes)
        GlobalSetting.AccentStyle -> enumValue(raw, accentStyles)
        GlobalSetting.AppAccent -> enumValue(raw, appAccents)
        GlobalSetting.CarouselVerticalAlignment -> enumValue(raw, carouselVerticalAlignments)
        GlobalSetting.CarouselHorizontalAlignment -> enumValue(raw, carouselHorizontalAlignments)
        GlobalSetting.CarouselTitlePosition -> enumValue(raw, carouselTitlePositions)
        GlobalSetting.CarouselTitleAnchor -> enumValue(raw, carouselTitleAnchors)
        GlobalSetting.CarouselNameDisplay -> enumValue(raw, carouselNameDisplays)
        GlobalSetting.CarouselTitleStyle -> enumValue(raw, carouselTitleStyles)
        GlobalSetting.GridTitleDisplay -> enumValue(raw, gridTitleDisplays)
        GlobalSetting.ListTitleReadabilityShadingStrength -> enumValue(raw, titleShadingStrengths)
        GlobalSetting.CarouselTitleReadabilityShadingStrength -> enumValue(raw, titleShadingStrengths)

        GlobalSetting.BackgroundStyle -> {
            // primary = true tests wallpapers.primary; with a primary wallpaper, the set is the
            // seven backgroundStyles plus CustomWallpaper.
            val allowed = backgroundStyles + customWallpaperValues(wallpapers, primary = true)
            enumValue(raw, allowed)
        }
        GlobalSetting.SecondaryBackgroundStyle -> {
            // Tests wallpapers.secondary, so this slot accepts CustomWallpaper only when the pack
            // has a secondary wallpaper, whatever the primary flag is.
            val allowed = backgroundStyles + customWallpaperValues(wallpapers, primary = false)
            enumValue(raw, allowed)
        }
        GlobalSetting.PlatformBackgroundFallback -> {
            // Tied to the primary wallpaper flag, even though it starts from a different base set
            // than BackgroundStyle.
            val allowed = platformBackgroundFallbacks + customWallpaperValues(wallpapers, primary = true)
            enumValue(raw, allowed)
        }

        // bools
        GlobalSetting.AdaptChromeToBackground,
        GlobalSetting.PlatformGridAnimateActiveCard,
        GlobalSetting.PlatformGridShowCardOutline,
        GlobalSetting.PlatformCardShowBackground,
        GlobalSetting.ShowPlatformBackground,
        GlobalSetting.ShowPlatformLastPlayed,
        GlobalSetting.ShowPlatformGamePreview,
        GlobalSetting.ShowPlatformGameCount,
        GlobalSetting.EnablePlatformBrowser,
        GlobalSetting.CarouselReverseOrderWhenRightAligned,
        GlobalSetting.CarouselShowCardOutline,
        GlobalSetting.CarouselAnimateActiveCard,
        GlobalSetting.GridShowCardOutline,
        GlobalSetting.GridAnimateActiveCard,
        GlobalSetting.ListShowCardOutline,
        GlobalSetting.ListAnimateActiveCard,
        GlobalSetting.ShowGameCounter,
        GlobalSetting.ShowPlatformRandomButton,
        GlobalSetting.ListShowCoverArt,
        GlobalSetting.ListShowScreenshotVideo,
        GlobalSetting.ListShowLogo,
        GlobalSetting.GridPaneShowCover,
        GlobalSetting.GridPaneShowScreenshotVideo,
        GlobalSetting.GridPaneShowLogo,
        GlobalSetting.ListTitleReadabilityShadingEnabled,
        GlobalSetting.CarouselBalancedLogo,
        GlobalSetting.CarouselMetadataFirst,
        GlobalSetting.CarouselShowAchievements,
        GlobalSetting.CarouselTitleReadabilityShadingEnabled,
        GlobalSetting.PlatformGridAnimateAllBackgrounds,
        GlobalSetting.UseScreenshotAsBackground,
        GlobalSetting.UseFanartAsBackground,
        GlobalSetting.UseVideoAsBackground,
        GlobalSetting.BackgroundBlurEnabled,
        GlobalSetting.BackgroundDimmingEnabled,
        GlobalSetting.SecondaryBackgroundUsesPrimary,
        GlobalSetting.SecondaryUseScreenshotAsBackground,
        GlobalSetting.SecondaryUseFanartAsBackground,
        GlobalSetting.SecondaryUseVideoAsBackground,
        -> asBoolValue(raw)

        // ints
        GlobalSetting.PlatformGridColumns ->
            ThemeSettingsCoercion.asClampedInt(raw, MIN_COLUMNS, MAX_COLUMNS)?.let { PlannedValue.IntValue(it) }

        // floats
        GlobalSetting.GridCardSize ->
            ThemeSettingsCoercion.asClampedFloat(raw, MIN_GRID_CARD_DP, MAX_GRID_CARD_DP)?.let { PlannedValue.FloatValue(it) }
        GlobalSetting.BackgroundBlurRadiusDp ->
            ThemeSettingsCoercion.asClampedFloat(raw, MIN_BLUR_DP, MAX_BLUR_DP)?.let { PlannedValue.FloatValue(it) }
        GlobalSetting.BackgroundDimmingAmount ->
            ThemeSettingsCoercion.asClampedFloat(raw, MIN_DIMMING, MAX_DIMMING)?.let { PlannedValue.FloatValue(it) }
        GlobalSetting.CarouselHeightBudgetRatio ->
            ThemeSettingsCoercion.asClampedFloat(raw, MIN_CAROUSEL_HEIGHT_BUDGET, MAX_CAROUSEL_HEIGHT_BUDGET)?.let { PlannedValue.FloatValue(it) }
        GlobalSetting.CarouselFocusScale ->
            ThemeSettingsCoercion.asClampedFloat(raw, MIN_CAROUSEL_FOCUS_SCALE, MAX_CAROUSEL_FOCUS_SCALE)?.let { PlannedValue.FloatValue(it) }
        GlobalSetting.RetroCrtBarrel ->
            ThemeSettingsCoercion.asClampedFloat(raw, MIN_CRT_BARREL, MAX_CRT_BARREL)?.let { PlannedValue.FloatValue(it) }

        // id-sets/lists, stored as text
        GlobalSetting.BackgroundBlurTargets,
        GlobalSetting.BackgroundDimmingTargets,
        ->
            ThemeSettingsCoercion.asIdSet(raw, backgroundEffectTargets)?.let { PlannedValue.Text(it) }
        // All three metadata slots check against the same five field names, and the result is
        // stored as Text.
        GlobalSetting.CarouselMetadataFields,
        GlobalSetting.GridMetadataFields,
        GlobalSetting.ListMetadataFields,
        ->
            ThemeSettingsCoercion.asIdSet(raw, gameMetadataFields)?.let { PlannedValue.Text(it) }
        // Priority slots go through asIdList rather than asIdSet, with fanart, screenshot and
        // video as the only valid ids.
        GlobalSetting.BackgroundMediaPriority,
        GlobalSetting.SecondaryBackgroundMediaPriority,
        ->
            ThemeSettingsCoercion.asIdList(raw, backgroundMediaIds)?.let { PlannedValue.Text(it) }
    }

    /**
     * The inner if chooses which availability flag to test. A true flag yields a one-element set
     * and a false one an empty set, so the union with a base set adds at most one name.
     */
    private fun customWallpaperValues(wallpapers: PackAssetAvailability, primary: Boolean): Set<String> =
        if (if (primary) wallpapers.primary else wallpapers.secondary) setOf(CUSTOM_WALLPAPER) else emptySet()

    /**
     * The only place an EnumName is built; it returns null whenever asEnumName does.
     */
    private fun enumValue(raw: PresetRawValue, valid: Set<String>): PlannedValue? =
        ThemeSettingsCoercion.asEnumName(raw, valid)?.let { PlannedValue.EnumName(it) }

    /**
     * Wraps asBool's result as PlannedValue.Bool for every listed bool setting, keeping null as
     * null.
     */
    private fun asBoolValue(raw: PresetRawValue): PlannedValue? = ThemeSettingsCoercion.asBool(raw)?.let { PlannedValue.Bool(it) }
}
