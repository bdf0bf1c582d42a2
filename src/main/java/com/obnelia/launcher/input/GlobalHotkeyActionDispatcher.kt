/*
 * Routes hotkey events from the process-wide GlobalHotkeyEvents stream to volume, brightness and
 * quick-menu actions. start launches one collector in the application scope, and each start event
 * clears the opposite controller before adjusting its own.
 */
package com.obnelia.launcher.input

import android.content.Context
import com.obnelia.launcher.ui.home.AppBrightnessController
import com.obnelia.launcher.ui.home.AppVolumeController
import com.obnelia.launcher.ui.overlay.quickmenu.QuickMenuOverlayService
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Singleton
class GlobalHotkeyActionDispatcher @Inject constructor(
    private val volumeController: AppVolumeController,
    private val brightnessController: AppBrightnessController,
    private val applicationScope: CoroutineScope,
    @param:ApplicationContext private val context: Context,
) {
    private val started = AtomicBoolean(false)

    fun start() {
        // compareAndSet lets only the first call through, even across threads; the flag is never
        // reset, so later calls do nothing.
        if (!started.compareAndSet(false, true)) return
        // The stream has no replay, so events published before this collector subscribes are
        // dropped; collection lasts as long as applicationScope.
        applicationScope.launch {
            GlobalHotkeyEvents.events.collect { event ->
                when (event) {
                    is GlobalHotkeyEvents.HotkeyEvent.VolumeAdjustStart -> {
                        brightnessController.clear()
                        volumeController.startAdjusting(event.delta)
                    }
                    is GlobalHotkeyEvents.HotkeyEvent.VolumeAdjustStop -> volumeController.stopAdjusting()
                    is GlobalHotkeyEvents.HotkeyEvent.BrightnessAdjustStart -> {
                        volumeController.clear()
                        brightnessController.startAdjusting(event.delta)
                    }
                    is GlobalHotkeyEvents.HotkeyEvent.BrightnessAdjustStop -> brightnessController.stopAdjusting()
                    // QuickMenuToggle carries no data, so it is matched as a bare object.
                    GlobalHotkeyEvents.HotkeyEvent.QuickMenuToggle -> {
                        QuickMenuOverlayService.toggle(context)
                    }
                }
            }
        }
    }
}
