/*
 * Completes a launcher shortcut pin request and then closes itself. onCreate reads the request on
 * the IO dispatcher, accepts it only when it is a valid shortcut request, and finishes. If the
 * request is accepted with a source package, a job on the injected application scope refreshes
 * every platform the resolver auto-includes for that package, announcing each one on the event
 * bus.
 */
package com.obnelia.launcher

import android.content.Intent
import android.content.pm.LauncherApps
import android.os.Build
import android.os.Bundle
import android.util.Log

import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope

import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.domain.usecase.ScanRomsUseCase
import com.obnelia.launcher.domain.usecase.SyncAndroidGamesUseCase
import com.obnelia.launcher.events.AppEventBus
import com.obnelia.launcher.events.DataEvent
import com.obnelia.launcher.utils.LauncherShortcutPlatformResolver

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint(ComponentActivity::class)
class ShortcutPinConfirmationActivity : Hilt_ShortcutPinConfirmationActivity() {

    @Inject lateinit var appEventBus: AppEventBus
    @Inject lateinit var applicationScope: CoroutineScope
    @Inject lateinit var platformRepository: PlatformRepository
    @Inject lateinit var scanRomsUseCase: ScanRomsUseCase
    @Inject lateinit var syncAndroidGamesUseCase: SyncAndroidGamesUseCase

    private companion object {
        private const val TAG = "ShortcutPinConfirm"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        lifecycleScope.launch {
            // Any exception from extraction or accept() becomes null, so the activity still
            // finishes without a refresh.
            val acceptedSourcePackage = withContext(Dispatchers.IO) {
                runCatching {
                    val request = extractPinItemRequest(intent) ?: return@runCatching null
                    // Invalid or non-shortcut requests are never accepted.
                    if (!request.isValid || request.requestType != LauncherApps.PinItemRequest.REQUEST_TYPE_SHORTCUT) {
                        return@runCatching null
                    }

                    val accepted = request.accept()
                    if (accepted) {
                        // Yields the shortcut's publishing package; a null shortcutInfo also means
                        // no refresh.
                        request.shortcutInfo?.`package`
                    } else {
                        null
                    }
                }.getOrNull()
            }

            if (!acceptedSourcePackage.isNullOrBlank()) {
                refreshAutoIncludedPlatformsForShortcutSource(acceptedSourcePackage)
            }

            // Reached on every outcome; the refresh job has only been launched by now, not
            // awaited.
            finish()
        }
    }

    private fun refreshAutoIncludedPlatformsForShortcutSource(sourcePackage: String) {
        // Uses the application scope rather than lifecycleScope so the work outlives this finished
        // activity.
        applicationScope.launch(Dispatchers.IO) {
            runCatching {
                // Keeps platforms whose internal name the resolver auto-includes for this source
                // package.
                val platforms = platformRepository.getAllPlatformsList().filter { platform ->
                    LauncherShortcutPlatformResolver.shouldAutoIncludeShortcutByDefault(
                        platform.internalName,
                        sourcePackage
                    )
                }

                // One failing platform aborts the loop and skips the rest; the error is logged
                // below.
                platforms.forEach { platform ->
                    if (platform.isNativeAndroid) {
                        syncAndroidGamesUseCase(platform.id)
                    } else {
                        scanRomsUseCase(platform.id)
                    }
                    // Emitted per platform once its sync or scan returns.
                    appEventBus.emitData(DataEvent.PlatformGamesUpdated(platform.id))
                }
            }.onFailure { error ->
                Log.w(TAG, "Failed refreshing auto-included shortcut platforms for source=$sourcePackage", error)
            }
        }
    }

    private fun extractPinItemRequest(intent: Intent?): LauncherApps.PinItemRequest? {
        if (intent == null) return null

        val launcherApps = getSystemService(LauncherApps::class.java)
        // Tries LauncherApps first; if that service is absent, throws or returns null, reads the
        // intent extra directly.
        return runCatching {
            launcherApps?.getPinItemRequest(intent)
        }.getOrNull()
            ?: if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra(
                    LauncherApps.EXTRA_PIN_ITEM_REQUEST,
                    LauncherApps.PinItemRequest::class.java
                )
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableExtra(LauncherApps.EXTRA_PIN_ITEM_REQUEST)
            }
    }
}
