package com.obnelia.launcher.bench

/**
 * A validated pure setter command.
 *
 * Invalid manual input is REJECTED (null means rejected), never clamped.
 */
sealed class BenchSettingCommand {

    /**
     * These constructors do not validate. The ranges and name sets are enforced only by parse, so
     * a command built directly skips those checks.
     */
    data class GameView(val mode: String) : BenchSettingCommand()

    /**
     * Built only from the exact literals "true" or "false". "True", "1" and " true" are rejected.
     */
    data class AutoHideStatusBar(val enabled: Boolean) : BenchSettingCommand()

    data class AutoHideActionBar(val enabled: Boolean) : BenchSettingCommand()

    data class AutoHidePlatformsList(val enabled: Boolean) : BenchSettingCommand()

    // Platform-grid motion leaves. Explicit booleans, no toggle-by-read.
    data class PlatformGridAnimateAll(val enabled: Boolean) : BenchSettingCommand()

    data class PlatformGridAnimateActive(val enabled: Boolean) : BenchSettingCommand()

    // Grid card size, range-checked 80-160 dp.
    data class GridCardSize(val sizeDp: Float) : BenchSettingCommand()

    // Card-style setters, validated against a fixed set of names (unknown
    // values are rejected).
    data class ListNameDisplaySetting(val display: String) : BenchSettingCommand()

    data class AccentStyleSetting(val style: String) : BenchSettingCommand()

    /** Pane media leaves. */
    sealed class PaneMediaSetting : BenchSettingCommand()

    /**
     * GridDetailPane also extends PaneMediaSetting, so a when over this subtype must cover it
     * along with the six booleans.
     */
    data class ListShowCoverArt(val enabled: Boolean) : PaneMediaSetting()
    data class ListShowScreenshotVideo(val enabled: Boolean) : PaneMediaSetting()
    data class ListShowLogo(val enabled: Boolean) : PaneMediaSetting()
    data class GridPaneShowCover(val enabled: Boolean) : PaneMediaSetting()
    data class GridPaneShowScreenshotVideo(val enabled: Boolean) : PaneMediaSetting()
    data class GridPaneShowLogo(val enabled: Boolean) : PaneMediaSetting()

    /** Off / Left / Right. */
    data class GridDetailPane(val mode: String) : PaneMediaSetting()

    /**
     * parse accepts 1..64 inclusive, so "0" and "65" are rejected.
     */
    data class CoilParallelism(val lanes: Int) : BenchSettingCommand()

    /** null = restore the default. */
    data class LogoDecodeScale(val scale: Float?) : BenchSettingCommand()

    /** Pane-screenshot warm step ceiling, 0..2; null restores the default. */
    data class PaneScreenshotWarmSteps(val steps: Int?) : BenchSettingCommand()

    /** The three browse-probe modes. */
    data class BrowseProbeArming(val mode: String) : BenchSettingCommand()

    /** Barrel intensity in 0..1; 0 is a legal value. */
    data class CrtBarrel(val intensity: Float) : BenchSettingCommand()

    /** The `reduce_blur` toggle. */
    data class ReduceBlur(val enabled: Boolean) : BenchSettingCommand()

    /** Explicit enable/disable of dual-screen gating. */
    data class DualScreen(val enabled: Boolean) : BenchSettingCommand()

    /** Glass blur input scale, validated 0 < scale <= 1. */
    data class GlassBlurInputScale(val scale: Float) : BenchSettingCommand()

    /**
     * Float inputs go through toFloatOrNull and then a range test. "NaN" parses but fails every
     * range test, so it is rejected, and so is "Infinity".
     */
    companion object {

        // Matching is exact and case-sensitive, so "grid" is rejected for game_view_mode while the
        // probe modes are lowercase. A null value is never in these sets.
        private val GAME_VIEW_MODES = setOf("List", "Grid", "Carousel")
        private val BROWSE_PROBE_MODES = setOf("off", "on", "verbose")
        private val LIST_NAME_DISPLAYS = setOf("Title", "LogoWheel")
        private val ACCENT_STYLES = setOf("Classic", "Retro")
        private val GRID_DETAIL_PANE_MODES = setOf("Off", "Left", "Right")

        /** Valid `pane_screenshot_warm_steps` values: default + 0..2. */
        private const val PANE_SCREENSHOT_WARM_DEFAULT = "default"
        // Inclusive upper bound of the accepted range 0..2.
        private const val MAX_PANE_SCREENSHOT_WARM_STEPS = 2

        /**
         * Dispatches a setting name to its validated command; null means
         * the manual input was rejected (unknown setting or a bad value).
         */
        fun parse(setting: String?, value: String?): BenchSettingCommand? {
            // A null or unknown setting falls to the else branch, where every helper returns null,
            // so it is rejected. Because the helpers are chained with ?:, each name must be
            // claimed by exactly one helper. Otherwise a rejected value in one helper would fall
            // through to the next.
            return when (setting) {
                "game_view_mode" -> value.takeIf { it in GAME_VIEW_MODES }?.let(::GameView)

                "auto_hide_status_bar" -> parseStrictBoolean(value, ::AutoHideStatusBar)

                "auto_hide_action_bar" -> parseStrictBoolean(value, ::AutoHideActionBar)

                "auto_hide_platforms_list" ->
                    parseStrictBoolean(value, ::AutoHidePlatformsList)

                // Explicit booleans for the two platform-grid motion leaves,
                // no toggle-by-read.
                "platform_grid_animate_all" ->
                    parseStrictBoolean(value, ::PlatformGridAnimateAll)

                "platform_grid_animate_active" ->
                    parseStrictBoolean(value, ::PlatformGridAnimateActive)

                // Range-checked 80-160 dp (invalid manual input rejected).
                "grid_card_size" -> value?.toFloatOrNull()
                    ?.takeIf { it in 80f..160f }
                    ?.let(::GridCardSize)

                // Card-style setters, validated against their names
                // (unknown values rejected).
                "list_name_display" -> value.takeIf { it in LIST_NAME_DISPLAYS }
                    ?.let(::ListNameDisplaySetting)
                "accent_style" -> value.takeIf { it in ACCENT_STYLES }
                    ?.let(::AccentStyleSetting)

                // Unit interval; 0 is a legal value.
                "crt_barrel" -> value?.toFloatOrNull()
                    ?.takeIf { it in 0f..1f }
                    ?.let(::CrtBarrel)

                "reduce_blur" -> parseStrictBoolean(value, ::ReduceBlur)

                "dual_screen" -> parseStrictBoolean(value, ::DualScreen)

                else -> parseGlassSetting(setting, value)
                    ?: parseImagePipelineSetting(setting, value)
                    ?: parsePaneMediaSetting(setting, value)
                    ?: parseProbeSetting(setting, value)
            }
        }

        /** Pane media leaves. */
        private fun parsePaneMediaSetting(setting: String?, value: String?): BenchSettingCommand? =
            when (setting) {
                "list_show_cover_art" -> parseStrictBoolean(value, ::ListShowCoverArt)
                "list_show_screenshot_video" -> parseStrictBoolean(value, ::ListShowScreenshotVideo)
                "list_show_logo" -> parseStrictBoolean(value, ::ListShowLogo)
                "grid_pane_show_cover" -> parseStrictBoolean(value, ::GridPaneShowCover)
                "grid_pane_show_screenshot_video" ->
                    parseStrictBoolean(value, ::GridPaneShowScreenshotVideo)
                "grid_pane_show_logo" -> parseStrictBoolean(value, ::GridPaneShowLogo)
                "grid_detail_pane" -> value.takeIf { it in GRID_DETAIL_PANE_MODES }
                    ?.let(::GridDetailPane)
                else -> null
            }

        /** The browse-probe leaf. */
        private fun parseProbeSetting(setting: String?, value: String?): BenchSettingCommand? =
            // Mode name or rejected (invalid manual input never drives the
            // surface).
            if (setting == "browse_probe") value.takeIf { it in BROWSE_PROBE_MODES }
                ?.let(::BrowseProbeArming)
            else null

        /** Glass leaves. */
        private fun parseGlassSetting(setting: String?, value: String?): BenchSettingCommand? =
            when (setting) {
                // Validated 0 < scale <= 1.
                "glass_blur_input_scale" -> value?.toFloatOrNull()
                    ?.takeIf { it > 0f && it <= 1f }
                    ?.let(::GlassBlurInputScale)
                else -> null
            }

        /** Image-pipeline leaves. */
        private fun parseImagePipelineSetting(setting: String?, value: String?): BenchSettingCommand? =
            when (setting) {
                "coil_parallelism" -> value?.toIntOrNull()
                    ?.takeIf { it in 1..64 }
                    ?.let(::CoilParallelism)
                "logo_decode_scale" -> when (value) {
                    // The shared "default" sentinel restores the default here too. Any other value
                    // must parse to exactly one of the listed scales. "1.25" and "2.0" pass, while
                    // "1.3" and "4" are rejected.
                    PANE_SCREENSHOT_WARM_DEFAULT -> LogoDecodeScale(null)
                    else -> value?.toFloatOrNull()
                        ?.takeIf { it in setOf(1f, 1.25f, 1.5f, 2f, 8f) }
                        ?.let(::LogoDecodeScale)
                }
                "pane_screenshot_warm_steps" -> when (value) {
                    // "default" maps to null. Otherwise only the integers 0, 1 or 2 are accepted.
                    // "3", "-1" and "1.0" are rejected, the last because integer parsing refuses a
                    // decimal point.
                    PANE_SCREENSHOT_WARM_DEFAULT -> PaneScreenshotWarmSteps(null)
                    else -> value?.toIntOrNull()
                        ?.takeIf { it in 0..MAX_PANE_SCREENSHOT_WARM_STEPS }
                        ?.let(::PaneScreenshotWarmSteps)
                }
                else -> null
            }

        // Strict booleans: anything but the exact literal is rejected.
        private fun parseStrictBoolean(value: String?, command: (Boolean) -> BenchSettingCommand): BenchSettingCommand? =
            when (value) {
                "true" -> command(true)
                "false" -> command(false)
                else -> null
            }
    }
}
