/*
 * Launches a ROM in an emulator app in two stages. launchRom first asks PlatformJsonRepository for
 * a player matching the package, core and platform, and if one is found it hands the launch to
 * UnifiedEmulatorLauncher, returning at once on success. If no player exists or the unified launch
 * fails, control falls through to launchWithLegacyStrategy. That method picks the first legacy
 * strategy that accepts the package, builds its intent, adds the frontend flags and display
 * options, and starts it. Each result is turned into this class's own Success or Failure, and
 * AppDiagnostics records the request, each failure and each legacy success.
 */
package com.obnelia.launcher.launcher

import android.net.Uri
import android.content.Context
import android.util.Log

import com.obnelia.launcher.data.repository.PlatformJsonRepository
import com.obnelia.launcher.diagnostics.AppDiagnostics
import com.obnelia.launcher.launcher.strategies.GenericStrategy
import com.obnelia.launcher.launcher.strategies.WinlatorStrategy

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Launches emulators with fallback strategy:
 * 1. Try unified launcher with the player config found in the platform JSON repository
 * 2. Fallback to legacy strategies
 */
@Singleton
class EmulatorLauncher @Inject constructor(
    @ApplicationContext private val context: Context,
    private val platformJsonRepository: PlatformJsonRepository,
    private val unifiedLauncher: UnifiedEmulatorLauncher,
    private val appDiagnostics: AppDiagnostics,
) {
    companion object {
        private const val TAG = "EmulatorLauncher"
    }

    // Legacy strategies — only Winlator and Generic remain as fallback.
    private val legacyStrategies = listOf(
        WinlatorStrategy(),
        GenericStrategy()
    )

    /**
     * Callers get this result type, and the unified launcher's results are mapped onto it, so
     * callers only ever see one type.
     */
    sealed class LaunchResult {
        data object Success : LaunchResult()
        data class Failure(val reason: String) : LaunchResult()
    }

    fun launchRom(
        romUri: Uri,
        emulatorPackage: String,
        coreName: String? = null,
        platformInternalName: String? = null,
        targetDisplayId: Int? = null,
    ): LaunchResult {
        appDiagnostics.recordEvent(
            category = "launch",
            message = "Launch request package=$emulatorPackage core=$coreName platform=$platformInternalName targetDisplayId=$targetDisplayId",
        )

        // 1. Try to find player from JSON config
        val player = platformJsonRepository.findPlayerByPackageAndCore(
            emulatorPackage, coreName, platformInternalName
        )

        if (player != null) {
            Log.d(TAG, "Using unified launcher for player: ${player.uniqueId}")
            val unifiedResult = unifiedLauncher.launchWithPlayer(romUri, player, targetDisplayId)

            // A unified failure does not end the launch: it is logged and recorded, then the
            // legacy path below still runs with the same arguments.
            when (unifiedResult) {
                is UnifiedEmulatorLauncher.LaunchResult.Success -> return LaunchResult.Success
                is UnifiedEmulatorLauncher.LaunchResult.Failure -> {
                    Log.w(TAG, "Unified launcher failed: ${unifiedResult.reason}, trying legacy strategies")
                    appDiagnostics.recordEvent(
                        category = "launch",
                        message = "Unified launcher failed player=${player.uniqueId} package=$emulatorPackage reason=${unifiedResult.reason}",
                    )
                }
            }
        } else {
            Log.d(TAG, "No player found for package=$emulatorPackage, core=$coreName, trying legacy strategies")
        }

        // 2. Fallback to legacy strategies
        return launchWithLegacyStrategy(romUri, emulatorPackage, coreName, platformInternalName, targetDisplayId)
    }

    private fun launchWithLegacyStrategy(
        romUri: Uri,
        emulatorPackage: String,
        coreName: String?,
        platformInternalName: String?,
        targetDisplayId: Int?,
    ): LaunchResult {
        // List order decides priority: WinlatorStrategy is asked before GenericStrategy, and the
        // first whose canHandle accepts the package wins; if none does, the run block returns
        // Failure from the whole function.
        val strategy = legacyStrategies.firstOrNull { it.canHandle(emulatorPackage) }
            ?: run {
                val failureMessage = "No strategy found for emulator: $emulatorPackage"
                appDiagnostics.recordEvent(
                    category = "launch",
                    message = "Legacy launch failed package=$emulatorPackage reason=no_strategy",
                )
                return LaunchResult.Failure(failureMessage)
            }

        return try {
            val intent = strategy.createLaunchIntent(context, romUri, emulatorPackage, coreName, platformInternalName)

            // NEW_TASK is required because the intent is started from the application context
            // rather than from an activity.
            intent.addFrontendLaunchFlags()

            // The options may be null if they cannot be built, and the launch then goes ahead with
            // default options on the default display.
            val options = context.createFrontendLaunchOptions(targetDisplayId)

            // A null here means no installed activity matches the intent, so it is reported as not
            // installed instead of letting startActivity throw ActivityNotFoundException.
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent, options)
                appDiagnostics.recordEvent(
                    category = "launch",
                    message = "Legacy launch success package=$emulatorPackage strategy=${strategy::class.java.simpleName} targetDisplayId=$targetDisplayId",
                )
                LaunchResult.Success
            } else {
                appDiagnostics.recordEvent(
                    category = "launch",
                    message = "Legacy launch failed package=$emulatorPackage strategy=${strategy::class.java.simpleName} reason=not_installed_or_cannot_handle",
                )
                LaunchResult.Failure("Emulator $emulatorPackage is not installed or cannot handle this file")
            }
        } catch (e: Exception) {
            // Any exception from building or starting the intent is recorded with its throwable
            // and turned into a Failure carrying the exception message.
            appDiagnostics.recordError(
                category = "launch",
                message = "Legacy launch exception package=$emulatorPackage strategy=${strategy::class.java.simpleName}",
                throwable = e,
            )
            LaunchResult.Failure("Failed to launch $emulatorPackage: ${e.message}")
        }
    }
}
