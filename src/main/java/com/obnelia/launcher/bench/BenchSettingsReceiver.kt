package com.obnelia.launcher.bench

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.obnelia.launcher.data.repositories.AppSettingsRepository
import com.obnelia.launcher.managers.DualScreenManager
import com.obnelia.launcher.ui.designsystem.style.GlassBlurQuality
import com.obnelia.launcher.ui.home.GameViewMode
import com.obnelia.launcher.ui.home.GridDetailPaneMode
import com.obnelia.launcher.ui.home.ListNameDisplay
import com.obnelia.launcher.ui.home.browse.BrowseProbe
import com.obnelia.launcher.ui.home.browse.PaneScreenshotWarmTuning
import com.obnelia.launcher.ui.home.strategies.LogoWheelDecodeQuality
import com.obnelia.launcher.ui.image.CoilDecodeParallelism
import com.obnelia.launcher.ui.theme.AccentStyle
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Adb-only pref-write surface for the on-device perf bench.
 *
 * Each broadcast carries one setting (`setting` extra) and its value
 * (`value` extra). The receiver writes the same persistent prefs the
 * Settings UI would write, or applies a bench-only override, inline on the
 * main thread.
 *
 * Unknown or malformed settings get a single WARN line and the receiver
 * returns result-data describing the rejection, so the caller can see it.
 */
@AndroidEntryPoint(BroadcastReceiver::class)
class BenchSettingsReceiver : Hilt_BenchSettingsReceiver() {

    /**
     * Hilt fills these fields inside super.onReceive, so reading either one before that call
     * throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var appSettingsRepository: AppSettingsRepository

    @Inject
    lateinit var dualScreenManager: DualScreenManager

    override fun onReceive(context: Context, intent: Intent) {
        // Hilt's generated base class injects the @Inject fields in
        // `onReceive`, so call it first.
        super.onReceive(context, intent)

        // Either extra may be absent and arrive as null; both go to parse unchanged, and a null
        // result from parse is the only rejection path here.
        val settingName = intent.getStringExtra(EXTRA_SETTING)
        val rawValue = intent.getStringExtra(EXTRA_VALUE)
        val parsed = BenchSettingCommand.parse(settingName, rawValue)
        if (parsed == null) {
            Log.w(TAG, "Rejected bench setting: setting=$settingName value=$rawValue")
            // Result code and data reach the sender only for ordered broadcasts, such as those
            // sent by `am broadcast`, which prints them once the receiver returns.
            resultCode = Activity.RESULT_CANCELED
            resultData = "rejected: setting=$settingName value=$rawValue"
            return
        }

        // The result is set only after applyCommand returns, so an exception thrown while applying
        // leaves no "applied" result.
        applyCommand(parsed)
        Log.i(TAG, "Applied bench setting: $parsed")
        resultCode = Activity.RESULT_OK
        resultData = "applied: $parsed"
    }

    /**
     * The enum valueOf calls below match constant names exactly and are case-sensitive; a name
     * that is not a constant throws IllegalArgumentException instead of being rejected.
     */
    private fun applyCommand(command: BenchSettingCommand) {
        when (command) {
            is BenchSettingCommand.CrtBarrel ->
                appSettingsRepository.setRetroCrtBarrel(command.intensity)
            is BenchSettingCommand.DualScreen ->
                dualScreenManager.setDualScreenEnabled(command.enabled)
            is BenchSettingCommand.ReduceBlur ->
                appSettingsRepository.setReduceBlurEffects(command.enabled)
            is BenchSettingCommand.PlatformGridAnimateAll ->
                appSettingsRepository.setPlatformBrowserGridAnimateAllBackgrounds(command.enabled)
            is BenchSettingCommand.PlatformGridAnimateActive ->
                appSettingsRepository.setPlatformBrowserGridAnimateActiveCard(command.enabled)
            is BenchSettingCommand.AutoHideActionBar ->
                appSettingsRepository.setAutoHideActionBar(command.enabled)
            is BenchSettingCommand.AutoHidePlatformsList ->
                appSettingsRepository.setAutoHidePlatformsList(command.enabled)
            is BenchSettingCommand.AutoHideStatusBar ->
                appSettingsRepository.setAutoHideStatusBar(command.enabled)
            is BenchSettingCommand.GlassBlurInputScale ->
                GlassBlurQuality.overrideInputScaleForBench(command.scale)
            is BenchSettingCommand.AccentStyleSetting ->
                appSettingsRepository.setAccentStyle(AccentStyle.valueOf(command.style))
            is BenchSettingCommand.GridCardSize ->
                appSettingsRepository.setGridCardSize(command.sizeDp)
            is BenchSettingCommand.GameView ->
                appSettingsRepository.setGameViewMode(GameViewMode.valueOf(command.mode))
            is BenchSettingCommand.ListNameDisplaySetting ->
                appSettingsRepository.setListNameDisplay(ListNameDisplay.valueOf(command.display))
            // Bench-only decode-pipeline overrides rather than persisted prefs.
            is BenchSettingCommand.CoilParallelism ->
                CoilDecodeParallelism.setParallelismForBench(command.lanes)
            is BenchSettingCommand.LogoDecodeScale ->
                LogoWheelDecodeQuality.overrideForBench(command.scale)
            is BenchSettingCommand.PaneScreenshotWarmSteps ->
                applyScreenshotWarmSteps(command.steps)
            is BenchSettingCommand.PaneMediaSetting -> applyPaneMediaSetting(command)
            // Wiring:
            //   - `on`      → reset() zeroes counters, enabled = true,
            //                 verboseLogging = false.
            //   - `verbose` → reset(), enabled = true, verboseLogging = true.
            //   - anything else → enabled = false + verboseLogging = false.
            is BenchSettingCommand.BrowseProbeArming -> applyProbeArming(command.mode)
        }
    }

    /**
     * Route a [BenchSettingCommand.PaneMediaSetting] to the matching grid or
     * list pref.
     */
    private fun applyPaneMediaSetting(command: BenchSettingCommand.PaneMediaSetting) {
        // Every subtype listed here is also a PaneMediaSetting, so applyCommand sends all of them
        // through its single PaneMediaSetting branch.
        when (command) {
            is BenchSettingCommand.ListShowCoverArt ->
                appSettingsRepository.setListShowCoverArt(command.enabled)
            is BenchSettingCommand.ListShowScreenshotVideo ->
                appSettingsRepository.setListShowScreenshotVideo(command.enabled)
            is BenchSettingCommand.ListShowLogo ->
                appSettingsRepository.setListShowLogo(command.enabled)
            is BenchSettingCommand.GridDetailPane ->
                appSettingsRepository.setGridDetailPaneMode(
                    GridDetailPaneMode.valueOf(command.mode),
                )
            is BenchSettingCommand.GridPaneShowCover ->
                appSettingsRepository.setGridPaneShowCover(command.enabled)
            is BenchSettingCommand.GridPaneShowScreenshotVideo ->
                appSettingsRepository.setGridPaneShowScreenshotVideo(command.enabled)
            is BenchSettingCommand.GridPaneShowLogo ->
                appSettingsRepository.setGridPaneShowLogo(command.enabled)
        }
    }

    /**
     * Set the step override in `PaneScreenshotWarmTuning`. `null` clears
     * the override; any other value overrides the step count for the bench.
     */
    private fun applyScreenshotWarmSteps(steps: Int?) {
        // Null means "remove the override" and is not the same as overriding with zero steps.
        if (steps == null) {
            PaneScreenshotWarmTuning.clearBenchOverride()
        } else {
            PaneScreenshotWarmTuning.overrideStepsForBench(steps)
        }
    }

    /**
     * Toggle the `BrowseProbe` measurement infrastructure in response to a
     * `BenchSettingCommand.BrowseProbeArming` intent.
     *
     * `on` = reset + enable, verbose logging off.
     * `verbose` = reset + enable, verbose logging on.
     * Any other mode = disable and turn verbose logging off.
     */
    private fun applyProbeArming(mode: String) {
        when (mode) {
            "on", "verbose" -> {
                // Counters are reset before enabling so the first recorded sample is counted from
                // zero.
                BrowseProbe.reset()
                BrowseProbe.enabled = true
                BrowseProbe.verboseLogging = (mode == "verbose")
            }
            else -> {
                // Disarming does not reset, so counters from the last armed run stay readable.
                BrowseProbe.enabled = false
                BrowseProbe.verboseLogging = false
            }
        }
    }

    companion object {
        /**
         * These keys are what bench callers pass as `--es setting` and `--es value`; renaming them
         * makes every existing call arrive with null extras and be rejected.
         */
        const val EXTRA_SETTING = "setting"
        const val EXTRA_VALUE = "value"
        private const val TAG = "BenchSettingsReceiver"
    }
}
