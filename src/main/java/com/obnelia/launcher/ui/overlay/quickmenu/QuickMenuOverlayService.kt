package com.obnelia.launcher.ui.overlay.quickmenu

import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.IBinder
import android.os.SystemClock
import android.provider.Settings
import android.text.format.DateFormat
import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.dao.GameMediaDao
import com.obnelia.launcher.data.entities.MediaType
import com.obnelia.launcher.data.preferences.GameAchievementsViewMode
import com.obnelia.launcher.data.preferences.RetroAchievementsViewPreferences
import com.obnelia.launcher.data.repositories.AppSettingsRepository
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.domain.usecase.retroachievements.BuildRetroAchievementsUiStateUseCase
import com.obnelia.launcher.managers.AppVisibilityTracker
import com.obnelia.launcher.managers.DualScreenManager
import com.obnelia.launcher.ui.components.ControllerPromptPreferences
import com.obnelia.launcher.ui.components.batteryVisualState
import com.obnelia.launcher.ui.home.BatteryVisualState
import com.obnelia.launcher.ui.home.retroachievements.RetroAchievementsUiState
import com.obnelia.launcher.ui.overlay.BatteryReading
import com.obnelia.launcher.ui.overlay.OverlayStatusPillContent
import com.obnelia.launcher.ui.overlay.OverlayWindowHost
import dagger.hilt.android.AndroidEntryPoint
import java.util.Date
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * The in-game quick menu, drawn over the running game when the quick-menu hotkey fires: the
 * game's achievements and the remembered Bluetooth devices. B or a tap outside closes it, X
 * returns to the launcher, L2 / R2 switch tabs.
 */
@AndroidEntryPoint(Service::class)
class QuickMenuOverlayService : Hilt_QuickMenuOverlayService() {
    @Inject
    lateinit var dualScreenManager: DualScreenManager

    @Inject
    lateinit var appSettingsRepository: AppSettingsRepository

    @Inject
    lateinit var platformRepository: PlatformRepository

    @Inject
    lateinit var buildRetroAchievementsUiState: BuildRetroAchievementsUiStateUseCase

    @Inject
    lateinit var gameMediaDao: GameMediaDao

    @Inject
    lateinit var soundManager: SoundManager

    @Inject
    lateinit var viewPreferences: RetroAchievementsViewPreferences

    @Inject
    internal lateinit var bluetoothBackend: AndroidQuickMenuBluetooth

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val uiState = MutableStateFlow(QuickMenuUiState())
    private var host: OverlayWindowHost? = null
    private var bluetoothController: QuickMenuBluetoothController? = null
    private var achievementsJob: Job? = null
    private var refreshJob: Job? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_HIDE -> close()
            else -> if (host == null) open()
        }
        return START_NOT_STICKY
    }

    private fun open() {
        if (!Settings.canDrawOverlays(this)) {
            stopSelf()
            return
        }
        val controller = QuickMenuBluetoothController(bluetoothBackend, SystemClock::elapsedRealtime)
        bluetoothController = controller
        val game = dualScreenManager.launchedGame.value ?: dualScreenManager.activeGame.value
        uiState.value = QuickMenuUiState(
            game = game,
            viewMode = viewPreferences.viewMode.value,
            statusPill = statusPill(),
            themeSpec = themeSpec(),
        )
        loadAchievements(force = false)
        loadFanart()
        scope.launch { controller.state.collect { panel -> uiState.update { it.copy(bluetooth = panel) } } }
        // The device list and any pending request are refreshed once a second while the menu is up.
        refreshJob = scope.launch {
            while (isActive) {
                controller.refresh()
                uiState.update { it.copy(statusPill = statusPill()) }
                delay(REFRESH_INTERVAL_MS)
            }
        }
        val callbacks = QuickMenuCallbacks(
            onSelectTab = { tab -> uiState.update { it.copy(tab = tab) } },
            onCycleViewMode = ::cycleViewMode,
            onAchievementFocused = { id -> uiState.update { it.copy(selectedAchievementId = id) } },
            onRetryAchievements = { loadAchievements(force = true) },
            onReturnToLauncher = ::returnToLauncher,
            onBluetoothDevice = { address -> scope.launch { controller.toggle(address) } },
            onBluetoothPermission = {
                openSettings(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)))
            },
            onOpenBluetoothSettings = { openSettings(Intent(Settings.ACTION_BLUETOOTH_SETTINGS)) },
            onClose = ::close,
        )
        host = OverlayWindowHost(this, focusable = true).also { window ->
            window.show {
                val state by uiState.collectAsState()
                Box(Modifier.fillMaxSize().onPreviewKeyEvent { event -> handleKey(event.nativeKeyEvent, event.type) }) {
                    QuickMenuContent(state = state, callbacks = callbacks, soundManager = soundManager)
                }
            }
        }
        isShowing = true
    }

    private fun handleKey(event: AndroidKeyEvent, type: KeyEventType): Boolean {
        if (type != KeyEventType.KeyDown || event.repeatCount != 0) return false
        return when (event.keyCode) {
            AndroidKeyEvent.KEYCODE_BACK, AndroidKeyEvent.KEYCODE_BUTTON_B -> {
                soundManager.playBackSound()
                close()
                true
            }
            AndroidKeyEvent.KEYCODE_BUTTON_X -> {
                returnToLauncher()
                true
            }
            AndroidKeyEvent.KEYCODE_BUTTON_L2 -> {
                uiState.update { it.copy(tab = QuickMenuTab.Achievements) }
                true
            }
            AndroidKeyEvent.KEYCODE_BUTTON_R2 -> {
                uiState.update { it.copy(tab = QuickMenuTab.Bluetooth) }
                true
            }
            else -> false
        }
    }

    private fun loadAchievements(force: Boolean) {
        val game = uiState.value.game
        val romId = game?.romId
        val platformId = game?.platformId
        if (romId == null || platformId == null) return
        achievementsJob?.cancel()
        achievementsJob = scope.launch {
            uiState.update { it.copy(achievements = RetroAchievementsUiState.Loading) }
            val platform = platformRepository.getPlatformById(platformId)
            val result = if (platform == null) {
                RetroAchievementsUiState.UnsupportedPlatform
            } else {
                buildRetroAchievementsUiState(romId, platformId, platform.internalName, force = force)
            }
            uiState.update { it.copy(achievements = result) }
        }
    }

    private fun loadFanart() {
        val game = uiState.value.game ?: return
        val romId = game.romId ?: return
        val platformId = game.platformId ?: return
        scope.launch {
            val fanart = gameMediaDao.getActiveMedia(romId, platformId, MediaType.FANART)
                ?: gameMediaDao.getActiveMedia(romId, platformId, MediaType.BACKGROUND)
            uiState.update { it.copy(fanartUri = fanart?.uri) }
        }
    }

    private fun cycleViewMode() {
        val next = when (uiState.value.viewMode) {
            GameAchievementsViewMode.ICONS -> GameAchievementsViewMode.LIST
            GameAchievementsViewMode.LIST -> GameAchievementsViewMode.ICONS
        }
        viewPreferences.setViewMode(next)
        uiState.update { it.copy(viewMode = next) }
    }

    private fun statusPill(): OverlayStatusPillContent {
        val battery = BatteryReading.current(this)
        val percent = battery?.percent
        return OverlayStatusPillContent(
            timeText = DateFormat.getTimeFormat(this).format(Date()),
            batteryPercent = percent,
            batteryText = percent?.let { "$it%" },
            batteryState = if (battery != null && percent != null) batteryVisualState(percent, battery.status) else BatteryVisualState.Normal,
        )
    }

    private fun themeSpec(): QuickMenuThemeSpec =
        QuickMenuThemeSpec(
            theme = appSettingsRepository.appTheme.value,
            accent = appSettingsRepository.appAccent.value,
            accentStyle = appSettingsRepository.accentStyle.value,
            customAccentColorArgb = appSettingsRepository.customAccentColor.value,
            appFont = appSettingsRepository.appFont.value,
            fontSizeScale = appSettingsRepository.fontSizeScale.value,
            controllerPromptPreferences = ControllerPromptPreferences(
                style = appSettingsRepository.controllerPromptStyle.value,
                swapFaceButtons = appSettingsRepository.swapFaceButtonPrompts.value,
            ),
        )

    private fun returnToLauncher() {
        close()
        val home = packageManager.getLaunchIntentForPackage(packageName) ?: return
        startActivity(home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
    }

    private fun openSettings(intent: Intent) {
        close()
        runCatching { startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
    }

    private fun close() {
        refreshJob?.cancel()
        achievementsJob?.cancel()
        host?.hide()
        host = null
        isShowing = false
        stopSelf()
    }

    override fun onDestroy() {
        host?.hide()
        host = null
        isShowing = false
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        private const val ACTION_SHOW = "com.obnelia.launcher.action.QUICK_MENU_SHOW"
        private const val ACTION_HIDE = "com.obnelia.launcher.action.QUICK_MENU_HIDE"
        private const val REFRESH_INTERVAL_MS = 1_000L

        @Volatile
        private var isShowing = false

        /** The quick-menu hotkey: hides an open menu, or opens it over a game. */
        fun toggle(context: Context) {
            val decision = decideQuickMenuToggle(
                isMenuShowing = isShowing,
                isLauncherVisibleOnMainDisplay = AppVisibilityTracker.isAppVisibleOnMainDisplay(),
                canDrawOverlays = Settings.canDrawOverlays(context),
            )
            val action = when (decision) {
                QuickMenuToggleDecision.Show -> ACTION_SHOW
                QuickMenuToggleDecision.Hide -> ACTION_HIDE
                QuickMenuToggleDecision.Ignore -> return
            }
            runCatching { context.startService(Intent(context, QuickMenuOverlayService::class.java).setAction(action)) }
        }
    }
}
