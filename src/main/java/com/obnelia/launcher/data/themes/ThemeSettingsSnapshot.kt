/*
 * Builds the theme-export view of the app's current settings. It reads each GlobalSetting's live
 * value from AppSettingsRepository and turns it into a raw preset value. It then asks
 * ThemeSettingsAllowlist.coerceGlobal whether that value can be exported, given whether wallpapers
 * and a custom font are set, and collects the accepted values under their authored keys. Control
 * runs globalPreset → currentGlobal → valueOf → rawOf → coerceGlobal → unwrap. The class keeps no
 * state of its own besides the repository, so every call re-reads the current settings.
 */
package com.obnelia.launcher.data.themes

import com.obnelia.launcher.data.repositories.AppSettingsRepository
import com.obnelia.launcher.domain.theme.ExportFont
import com.obnelia.launcher.domain.theme.ExportSettingsPreset
import com.obnelia.launcher.domain.theme.ExportWallpaper
import com.obnelia.launcher.domain.theme.GlobalSetting
import com.obnelia.launcher.domain.theme.PackAssetAvailability
import com.obnelia.launcher.domain.theme.PlannedValue
import com.obnelia.launcher.domain.theme.PresetRawValue
import com.obnelia.launcher.domain.theme.SettingsGroup
import com.obnelia.launcher.domain.theme.ThemeSettingsAllowlist
import com.obnelia.launcher.ui.home.CarouselLayoutConfig
import com.obnelia.launcher.ui.home.GameViewMode
import com.obnelia.launcher.ui.home.GridLayoutConfig
import com.obnelia.launcher.ui.home.ListLayoutConfig
import com.obnelia.launcher.ui.home.PlatformBrowserGridConfig
import com.obnelia.launcher.ui.home.PlatformBrowserViewMode
import com.obnelia.launcher.ui.home.PlatformCardForeground
import com.obnelia.launcher.ui.home.TitleOverflowMode
import com.obnelia.launcher.ui.home.background.BackgroundStyle
import com.obnelia.launcher.ui.home.background.PlatformBackgroundFallback
import com.obnelia.launcher.ui.home.metadata.encodeGameMetadataFields
import com.obnelia.launcher.ui.theme.AccentStyle
import com.obnelia.launcher.ui.theme.AppAccent
import com.obnelia.launcher.ui.theme.AppFont
import com.obnelia.launcher.ui.theme.AppTheme
import javax.inject.Inject

/** Captures the app's current settings in allowlisted authored form for theme export. */
class ThemeSettingsSnapshot @Inject constructor(private val appSettings: AppSettingsRepository) {

    /** The settings-only portion — narrowed to [groups]. */
    fun globalPreset(groups: Set<SettingsGroup> = SettingsGroup.entries.toSet()): ExportedSettings {
        // A linked map keeps insertion order, so exported keys follow the declaration order of
        // GlobalSetting.entries. If two settings shared an authoredKey, the later value would
        // overwrite the earlier one but keep the earlier position.
        val values = linkedMapOf<String, Any>()
        // Also filled in GlobalSetting declaration order, so the dropped list lines up with the
        // order of the preset.
        val unsupportedKeys = mutableListOf<String>()

        // With an empty groups set nothing passes the filter, and the result is an empty preset
        // with an empty dropped list. The default covers every group.
        GlobalSetting.entries.filter { it.group in groups }.forEach { setting ->
            when (val current = currentGlobal(setting)) {
                // Nothing is written to values for this key, so a dropped key is never also
                // present in the preset.
                null -> unsupportedKeys += setting.authoredKey
                else -> values[setting.authoredKey] = current.unwrap()
            }
        }

        // Keys whose value failed coercion are what fill dropped.
        return ExportedSettings(preset = ExportSettingsPreset(global = values), dropped = unsupportedKeys)
    }

    /** The export-valid current value for [setting], or `null` when it cannot round-trip as an
     *  authored theme setting. */
    fun currentGlobal(setting: GlobalSetting): PlannedValue? =
        ThemeSettingsAllowlist.coerceGlobal(setting, rawOf(valueOf(setting)), wallpaperAvailability())

    /** The current custom wallpaper URIs; an unset or blank one is `null`. */
    fun wallpaperUris(): ExportWallpaper {
        // takeIf turns a blank string such as "  " into null, so blank and unset URIs are treated
        // the same here and in wallpaperAvailability.
        val primary = appSettings.customWallpaperUri.value?.takeIf { it.isNotBlank() }
        val secondary = appSettings.secondaryCustomWallpaperUri.value?.takeIf { it.isNotBlank() }
        // Both slots are filled independently, so a secondary URI can be present while the primary
        // is null.
        return ExportWallpaper(primaryUri = primary, secondaryUri = secondary)
    }

    /** The app's current custom font, or `null` when none is set. */
    fun fontSource(): ExportFont? =
        when (val font = appSettings.appFont.value) {
            is AppFont.Custom -> ExportFont(uri = font.uri, name = font.fontName)
            else -> null
        }

    /**
     * Called from currentGlobal once per setting, so a full globalPreset re-reads both wallpaper
     * URIs and the font once for every GlobalSetting it exports.
     */
    private fun wallpaperAvailability(): PackAssetAvailability {
        val w = wallpaperUris()
        // customFont is true only when appFont currently holds AppFont.Custom, because fontSource
        // returns null for every other font.
        return PackAssetAvailability(
            primary = w.primaryUri != null,
            secondary = w.secondaryUri != null,
            customFont = fontSource() != null,
        )
    }

    /**
     * Int and Float are both widened to Double inside Num: Int 4 becomes Num(4.0), while Float
     * 0.35f becomes Num(0.3499999940395355), because widening exposes the float's binary value.
     * Any other type, including a Double or a Long, falls to the else branch and is sent as Str of
     * its toString.
     */
    private fun rawOf(value: Any): PresetRawValue = when (value) {
        is Boolean -> PresetRawValue.Bool(value)
        is Int -> PresetRawValue.Num(value.toDouble())
        is Float -> PresetRawValue.Num(value.toDouble())
        else -> PresetRawValue.Str(value.toString())
    }

    /**
     * Turns the coerced value back into a plain Kotlin value for the exported map, with enum
     * choices as their name String. There is no else branch, so adding a PlannedValue subtype
     * stops this from compiling until a branch is added.
     */
    private fun PlannedValue.unwrap(): Any = when (this) {
        is PlannedValue.EnumName -> name
        is PlannedValue.Bool -> value
        is PlannedValue.IntValue -> value
        is PlannedValue.FloatValue -> value
        is PlannedValue.Text -> value
    }

    /** Reads the current value of [setting] in its authored form. */
    private fun valueOf(setting: GlobalSetting): Any = when (setting) {
        // The when has no else branch, so every new GlobalSetting constant needs its own line
        // here. Enum-typed settings are read as their name String, which rawOf turns into Str.
        GlobalSetting.PlatformBrowserViewMode -> appSettings.platformBrowserViewMode.value.name
        // Several settings read fields from the same platformBrowserGridConfig value. Each line
        // reads .value again, so the fields come from whatever config is current at the time of
        // each call.
        GlobalSetting.PlatformGridColumns -> appSettings.platformBrowserGridConfig.value.columnsPerRow
        GlobalSetting.PlatformGridCardShape -> appSettings.platformBrowserGridConfig.value.cardShape.name
        GlobalSetting.PlatformGridOrientation -> appSettings.platformBrowserGridConfig.value.gridOrientation.name
        // Boolean settings pass through unchanged and become PresetRawValue.Bool in rawOf.
        GlobalSetting.PlatformCardShowBackground -> appSettings.platformCardShowBackground.value
        GlobalSetting.ShowPlatformBackground -> appSettings.showPlatformBackground.value
        GlobalSetting.PlatformCardForeground -> appSettings.platformCardForeground.value.name
        GlobalSetting.PlatformSlidesForeground -> appSettings.platformSlidesForeground.value.name
        GlobalSetting.ShowPlatformLastPlayed -> appSettings.showPlatformLastPlayed.value
        GlobalSetting.ShowPlatformGamePreview -> appSettings.showPlatformGamePreview.value
        GlobalSetting.ShowPlatformGameCount -> appSettings.showPlatformGameCount.value
        GlobalSetting.ShowPlatformRandomButton -> appSettings.showPlatformRandomButton.value
        GlobalSetting.GameViewMode -> appSettings.gameViewMode.value.name
        GlobalSetting.ShowGameCounter -> appSettings.showGameCounter.value
        GlobalSetting.TitleOverflowMode -> appSettings.titleOverflowMode.value.name
        // Grid and list layout settings are read as single fields of their layout config objects,
        // not as whole configs, so each field is coerced and exported on its own.
        GlobalSetting.GridDetailPaneMode -> appSettings.gridLayoutConfig.value.detailPaneMode.name
        GlobalSetting.GridCardSize -> appSettings.gridLayoutConfig.value.cardSizeDp
        GlobalSetting.ListCoverSide -> appSettings.listLayoutConfig.value.coverSide.name
        GlobalSetting.ListNameDisplay -> appSettings.listLayoutConfig.value.nameDisplay.name
        GlobalSetting.ListPaneWidth -> appSettings.listLayoutConfig.value.paneWidth.name
        GlobalSetting.ListShowCoverArt -> appSettings.listLayoutConfig.value.showCoverArt
        GlobalSetting.ListShowScreenshotVideo -> appSettings.listLayoutConfig.value.showScreenshotVideo
        GlobalSetting.ListShowLogo -> appSettings.listLayoutConfig.value.showLogo
        GlobalSetting.GridPaneShowCover -> appSettings.gridLayoutConfig.value.paneShowCover
        GlobalSetting.GridPaneShowScreenshotVideo -> appSettings.gridLayoutConfig.value.paneShowScreenshotVideo
        GlobalSetting.GridPaneShowLogo -> appSettings.gridLayoutConfig.value.paneShowLogo
        // Exports the name of whatever AppFont is current. The custom font's URI and name are
        // exported separately through fontSource.
        GlobalSetting.AppFont -> appSettings.appFont.value.name
        GlobalSetting.AdaptChromeToBackground -> appSettings.adaptChromeToBackground.value
        GlobalSetting.AppTheme -> appSettings.appTheme.value.name
        GlobalSetting.AccentStyle -> appSettings.accentStyle.value.name
        GlobalSetting.AppAccent -> appSettings.appAccent.value.name
        GlobalSetting.BackgroundStyle -> appSettings.backgroundStyle.value.name
        GlobalSetting.SecondaryBackgroundUsesPrimary -> appSettings.secondaryBackgroundUsesPrimary.value
        GlobalSetting.SecondaryBackgroundStyle -> appSettings.secondaryBackgroundStyle.value.name
        GlobalSetting.BackgroundBlurEnabled -> appSettings.backgroundBlurEnabled.value
        // Numeric settings reach rawOf as they are, so their exported form depends on whether the
        // repository holds an Int or a Float.
        GlobalSetting.BackgroundBlurRadiusDp -> appSettings.backgroundBlurRadiusDp.value
        GlobalSetting.BackgroundDimmingEnabled -> appSettings.backgroundDimmingEnabled.value
        GlobalSetting.BackgroundDimmingAmount -> appSettings.backgroundDimmingAmount.value
        GlobalSetting.EnablePlatformBrowser -> appSettings.enablePlatformBrowser.value
        GlobalSetting.PlatformGridAnimateActiveCard -> appSettings.platformBrowserGridConfig.value.animateActiveCard
        GlobalSetting.PlatformGridShowCardOutline -> appSettings.platformBrowserGridConfig.value.showCardOutline
        GlobalSetting.CarouselVerticalAlignment -> appSettings.carouselLayoutConfig.value.verticalAlignment.name
        GlobalSetting.CarouselHorizontalAlignment -> appSettings.carouselLayoutConfig.value.horizontalAlignment.name
        GlobalSetting.CarouselTitlePosition -> appSettings.carouselLayoutConfig.value.titlePosition.name
        GlobalSetting.CarouselTitleAnchor -> appSettings.carouselLayoutConfig.value.titleAnchor.name
        // The ratio and scale values go through rawOf's Int or Float branches as a widened Double,
        // or else as a Str of their text.
        GlobalSetting.CarouselHeightBudgetRatio -> appSettings.carouselLayoutConfig.value.heightRatio
        GlobalSetting.CarouselFocusScale -> appSettings.carouselLayoutConfig.value.focusScale
        GlobalSetting.CarouselReverseOrderWhenRightAligned -> appSettings.carouselLayoutConfig.value.reverseOrderWhenRightAligned
        GlobalSetting.CarouselNameDisplay -> appSettings.carouselLayoutConfig.value.nameDisplay.name
        GlobalSetting.CarouselTitleStyle -> appSettings.carouselLayoutConfig.value.titleStyle.name
        // The metadata field list is flattened into one String by encodeGameMetadataFields, so it
        // is exported as a single Str value rather than as a list.
        GlobalSetting.CarouselMetadataFields -> appSettings.carouselLayoutConfig.value.metadataFields.encodeGameMetadataFields()
        GlobalSetting.CarouselShowCardOutline -> appSettings.carouselLayoutConfig.value.showCardOutline
        GlobalSetting.CarouselAnimateActiveCard -> appSettings.carouselLayoutConfig.value.animateActiveCard
        GlobalSetting.CarouselBalancedLogo -> appSettings.carouselLayoutConfig.value.balancedLogo
        GlobalSetting.CarouselMetadataFirst -> appSettings.carouselLayoutConfig.value.metadataFirst
        GlobalSetting.CarouselShowAchievements -> appSettings.carouselLayoutConfig.value.showAchievements
        GlobalSetting.CarouselTitleReadabilityShadingEnabled -> appSettings.carouselLayoutConfig.value.titleReadabilityShadingEnabled
        GlobalSetting.CarouselTitleReadabilityShadingStrength -> appSettings.carouselLayoutConfig.value.titleReadabilityShadingStrength.name
        GlobalSetting.GridTitleDisplay -> appSettings.gridLayoutConfig.value.titleDisplay.name
        // Grid and list metadata fields use the same encoder as the carousel, so all three share
        // one string format.
        GlobalSetting.GridMetadataFields -> appSettings.gridLayoutConfig.value.metadataFields.encodeGameMetadataFields()
        GlobalSetting.GridShowCardOutline -> appSettings.gridLayoutConfig.value.showCardOutline
        GlobalSetting.GridAnimateActiveCard -> appSettings.gridLayoutConfig.value.animateActiveCard
        GlobalSetting.ListMetadataFields -> appSettings.listLayoutConfig.value.metadataFields.encodeGameMetadataFields()
        GlobalSetting.ListShowCardOutline -> appSettings.listLayoutConfig.value.showCardOutline
        GlobalSetting.ListAnimateActiveCard -> appSettings.listLayoutConfig.value.animateActiveCard
        GlobalSetting.ListTitleReadabilityShadingEnabled -> appSettings.listLayoutConfig.value.titleReadabilityShadingEnabled
        GlobalSetting.ListTitleReadabilityShadingStrength -> appSettings.listLayoutConfig.value.titleReadabilityShadingStrength.name
        GlobalSetting.PlatformGridAnimateAllBackgrounds -> appSettings.platformBrowserGridConfig.value.animateAllBackgrounds
        GlobalSetting.RetroCrtBarrel -> appSettings.retroCrtBarrel.value
        GlobalSetting.PlatformBackgroundFallback -> appSettings.platformBackgroundFallback.value.name
        // Goes through canonicalCsv, so the set's own iteration order does not matter. Keys not in
        // ThemeSettingsAllowlist.backgroundEffectTargets are left out. For example, with allowlist
        // order [a, b, c], the set {c, a, z} becomes "a,c".
        GlobalSetting.BackgroundBlurTargets -> canonicalCsv(appSettings.backgroundBlurTargets.value)
        GlobalSetting.BackgroundDimmingTargets -> canonicalCsv(appSettings.backgroundDimmingTargets.value)
        GlobalSetting.UseScreenshotAsBackground -> appSettings.useScreenshotAsBackground.value
        GlobalSetting.UseFanartAsBackground -> appSettings.useFanartAsBackground.value
        GlobalSetting.UseVideoAsBackground -> appSettings.useVideoAsBackground.value
        // Unlike the effect targets, the priority is joined in its own iteration order with no
        // filtering or reordering, so its order is carried into the string as stored.
        GlobalSetting.BackgroundMediaPriority -> appSettings.backgroundMediaPriority.value.joinToString(",")
        GlobalSetting.SecondaryUseScreenshotAsBackground -> appSettings.secondaryUseScreenshotAsBackground.value
        GlobalSetting.SecondaryUseFanartAsBackground -> appSettings.secondaryUseFanartAsBackground.value
        GlobalSetting.SecondaryUseVideoAsBackground -> appSettings.secondaryUseVideoAsBackground.value
        // The secondary background settings mirror the primary ones above and use the same
        // joining, so the primary and secondary priority strings have the same format.
        GlobalSetting.SecondaryBackgroundMediaPriority -> appSettings.secondaryBackgroundMediaPriority.value.joinToString(",")
    }

    /** Renders a set of effect-target keys as comma-separated values in the allowlist's canonical order. */
    private fun canonicalCsv(keys: Set<String>): String =
        ThemeSettingsAllowlist.backgroundEffectTargets.filter { it in keys }.joinToString(",")
}
