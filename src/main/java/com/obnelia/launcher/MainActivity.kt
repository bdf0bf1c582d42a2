package com.obnelia.launcher

import android.app.ActivityOptions
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.ui.geometry.Rect
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import com.obnelia.launcher.audio.BackgroundMusicManager
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.entities.ExternalFrontendId
import com.obnelia.launcher.data.models.InstalledApp
import com.obnelia.launcher.data.repositories.AppSettingsRepository
import com.obnelia.launcher.data.repositories.ExternalMediaSourceRepository
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.repository.RomRepository
import com.obnelia.launcher.domain.usecase.LaunchGameUseCase
import com.obnelia.launcher.domain.usecase.ResolveDisplayPreferenceUseCase
import com.obnelia.launcher.events.AppEventBus
import com.obnelia.launcher.managers.DualScreenManager
import com.obnelia.launcher.managers.ExternalAppWidgetHostManager
import com.obnelia.launcher.managers.ExternalWidgetPickerLauncher
import com.obnelia.launcher.managers.InputEventBroadcaster
import com.obnelia.launcher.managers.MainScreenMirrorManager
import com.obnelia.launcher.managers.RestartManager
import com.obnelia.launcher.managers.SetupCoordinator
import com.obnelia.launcher.ui.home.ActivityCallbacks
import com.obnelia.launcher.ui.home.ExternalNavRequest
import com.obnelia.launcher.ui.home.ExternalNavRequests
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.HomeActionsFactory
import com.obnelia.launcher.ui.home.gameoptions.MediaPickerType
import com.obnelia.launcher.ui.home.slidelayout.SlideLayoutEditorSessionStore
import com.obnelia.launcher.ui.home.viewmodels.GameOptionsViewModel
import com.obnelia.launcher.ui.home.viewmodels.HomeViewModel
import com.obnelia.launcher.ui.home.viewmodels.PlatformOptionsViewModel
import com.obnelia.launcher.ui.home.viewmodels.RetroAchievementsOverlayViewModel
import com.obnelia.launcher.ui.home.viewmodels.ScrapingViewModel
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel
import com.obnelia.launcher.ui.secondary.widgets.board.BoardWidgetRegistry
import com.obnelia.launcher.ui.theme.bindScreenOrientation
import com.obnelia.launcher.utils.routeUnhandledGamepadBack
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Home activity of the primary display. It holds the injected managers and the view models the
 * home screen shares, owns every picker the home screen can start, and sets [MainContent] as its
 * content through [MainActivityOnCreateContent].
 */
@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {

    companion object {
        private const val TAG = "MainActivity"
        private const val BRIGHTNESS_CALLBACK_OWNER_ID = "main-window"

        /** Action of an intent that asks the home screen to navigate; see [EXTRA_NAV_TARGET]. */
        const val ACTION_NAVIGATE = "com.obnelia.launcher.action.NAVIGATE"
        const val EXTRA_NAV_TARGET = "com.obnelia.launcher.extra.NAV_TARGET"
        /** Platform id for [NAV_TARGET_PLATFORM]. */
        const val EXTRA_PLATFORM_ID = "com.obnelia.launcher.extra.PLATFORM_ID"
        const val NAV_TARGET_PLATFORM = "platform"
        const val NAV_TARGET_PLATFORM_BROWSER = "platform_browser"
        const val NAV_TARGET_QUICK_OPTIONS = "quick_options"
        const val NAV_TARGET_GAME_OPTIONS = "game_options"
        const val NAV_TARGET_SEARCH = "search"
        const val NAV_TARGET_SETTINGS = "settings"
        const val NAV_TARGET_DISMISS = "dismiss"

        /**
         * Maps a navigate intent to its request. A HOME intent delivered to the running activity
         * (the home button pressed while the launcher is shown) closes open overlays. Anything
         * else gives null.
         */
        internal fun externalNavRequestFrom(intent: Intent?, isNewIntent: Boolean): ExternalNavRequest? {
            if (intent == null) return null
            if (intent.action == ACTION_NAVIGATE) {
                return when (intent.getStringExtra(EXTRA_NAV_TARGET)) {
                    NAV_TARGET_PLATFORM ->
                        intent.getStringExtra(EXTRA_PLATFORM_ID)?.let { ExternalNavRequest.EnterPlatform(it) }
                    NAV_TARGET_PLATFORM_BROWSER -> ExternalNavRequest.ShowPlatformBrowser
                    NAV_TARGET_QUICK_OPTIONS -> ExternalNavRequest.OpenQuickOptions
                    NAV_TARGET_GAME_OPTIONS -> ExternalNavRequest.OpenGameOptions
                    NAV_TARGET_SEARCH -> ExternalNavRequest.OpenSearch
                    NAV_TARGET_SETTINGS -> ExternalNavRequest.OpenSettings { it }
                    NAV_TARGET_DISMISS -> ExternalNavRequest.DismissOverlays
                    else -> null
                }
            }
            if (isNewIntent && intent.action == Intent.ACTION_MAIN && intent.hasCategory(Intent.CATEGORY_HOME)) {
                return ExternalNavRequest.DismissOverlays
            }
            return null
        }
    }

    @Inject lateinit var setupCoordinator: SetupCoordinator
    @Inject lateinit var dualScreenManager: DualScreenManager
    @Inject lateinit var soundManager: SoundManager
    @Inject lateinit var appEventBus: AppEventBus
    @Inject lateinit var homeActionsFactory: HomeActionsFactory
    @Inject lateinit var externalAppWidgetHostManager: ExternalAppWidgetHostManager
    @Inject lateinit var boardWidgetRegistry: BoardWidgetRegistry
    @Inject lateinit var slideLayoutEditorSessionStore: SlideLayoutEditorSessionStore
    @Inject lateinit var backgroundMusicManager: BackgroundMusicManager
    @Inject lateinit var romRepository: RomRepository
    @Inject lateinit var platformRepository: PlatformRepository
    @Inject lateinit var launchGameUseCase: LaunchGameUseCase
    @Inject lateinit var resolveDisplayPreferenceUseCase: ResolveDisplayPreferenceUseCase
    @Inject lateinit var restartManager: RestartManager
    @Inject lateinit var appSettingsRepository: AppSettingsRepository
    @Inject lateinit var inputEventBroadcaster: InputEventBroadcaster
    @Inject lateinit var mainScreenMirrorManager: MainScreenMirrorManager
    @Inject lateinit var externalMediaSourceRepository: ExternalMediaSourceRepository

    val homeViewModel: HomeViewModel by ViewModelLazy(
        HomeViewModel::class,
        MainActivityViewModelStore2(this),
        MainActivityDefaultFactory1(this),
        MainActivityCreationExtras3(null, this),
    )
    val settingsViewModel: SettingsViewModel by ViewModelLazy(
        SettingsViewModel::class,
        MainActivityViewModelStore11(this),
        MainActivityDefaultFactory10(this),
        MainActivityCreationExtras12(null, this),
    )
    val gameOptionsViewModel: GameOptionsViewModel by ViewModelLazy(
        GameOptionsViewModel::class,
        MainActivityViewModelStore14(this),
        MainActivityDefaultFactory13(this),
        MainActivityCreationExtras15(null, this),
    )
    val retroAchievementsOverlayViewModel: RetroAchievementsOverlayViewModel by ViewModelLazy(
        RetroAchievementsOverlayViewModel::class,
        MainActivityViewModelStore17(this),
        MainActivityDefaultFactory16(this),
        MainActivityCreationExtras18(null, this),
    )
    val platformOptionsViewModel: PlatformOptionsViewModel by viewModels()
    val scrapingViewModel: ScrapingViewModel by viewModels()

    internal val activityCallbacksImpl: ActivityCallbacks = MainActivityCallbacks(this)

    // Picker context: each result carries only a Uri, so what it belongs to is stored first.
    internal var pendingFolderPlatformId: String? = null
    internal var pendingOverridePlatformId: String? = null
    internal var pendingExternalRootFrontendId: ExternalFrontendId? = null
    internal var pendingMediaType: MediaPickerType? = null

    internal lateinit var externalWidgetPickerLauncher: ExternalWidgetPickerLauncher

    // Every launcher is registered while the activity is constructed, before it can be STARTED.
    internal val folderPickerLauncher = registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        val platformId = pendingFolderPlatformId
        pendingFolderPlatformId = null
        if (uri == null || platformId == null) return@registerForActivityResult
        takePersistablePermission(uri)
        lifecycleScope.launch(Dispatchers.IO) { handleFolderSelected(platformId, uri) }
    }

    internal val assetsFolderPickerLauncher = registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        if (uri == null) return@registerForActivityResult
        takePersistablePermission(uri)
        scrapingViewModel.setAssetsBasePath(uri.toString())
    }

    internal val romRootFolderPickerLauncher = registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        if (uri == null) return@registerForActivityResult
        takePersistablePermission(uri)
        lifecycleScope.launch {
            // Platforms the new root added or changed are scanned right away.
            val result = settingsViewModel.addRomRoot(uri)
            result.platformsToRescan.forEach { homeViewModel.refreshPlatformRoms(it) }
        }
    }

    internal val romFolderRegrantPickerLauncher = registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        if (uri == null) return@registerForActivityResult
        takePersistablePermission(uri)
        settingsViewModel.refreshRomRootFolders()
    }

    internal val backupFilePickerLauncher = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) settingsViewModel.onBackupFileSelected(uri)
    }

    internal val platformOverrideFolderPickerLauncher = registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        val platformId = pendingOverridePlatformId
        pendingOverridePlatformId = null
        if (uri == null || platformId == null) return@registerForActivityResult
        takePersistablePermission(uri)
        lifecycleScope.launch {
            // An override folder uses the layout of the active external root, ES-DE without one.
            val frontendId = externalMediaSourceRepository.getActiveRoot()?.frontendId ?: ExternalFrontendId.ES_DE
            scrapingViewModel.setExternalPlatformOverride(platformId, frontendId, uri.toString())
        }
    }

    internal val externalRootFolderPickerLauncher = registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        val frontendId = pendingExternalRootFrontendId
        pendingExternalRootFrontendId = null
        if (uri == null || frontendId == null) return@registerForActivityResult
        takePersistablePermission(uri)
        scrapingViewModel.setExternalRoot(frontendId, uri.toString())
        // A root chosen in the setup's migration step completes that step.
        if (setupCoordinator.setupState.value.showMediaMigrationWizard) setupCoordinator.onMediaMigrationCompleted()
    }

    internal val mediaPickerLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        val mediaType = pendingMediaType
        pendingMediaType = null
        if (uri == null || mediaType == null) return@registerForActivityResult
        gameOptionsViewModel.handleGalleryMediaSelected(listOf(uri), mediaType)
    }

    internal val romsFolderPickerLauncher = registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        if (uri == null) return@registerForActivityResult
        takePersistablePermission(uri)
        lifecycleScope.launch { onRomsFolderPicked(uri) }
    }

    internal val assetsWizardLauncher = registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        if (uri == null) return@registerForActivityResult
        takePersistablePermission(uri)
        lifecycleScope.launch { handleAssetsWizardSelection(uri) }
    }

    internal val wizardFolderPickerLauncher = registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        if (uri == null) return@registerForActivityResult
        takePersistablePermission(uri)
        lifecycleScope.launch { onWizardFolderPicked(uri) }
    }

    internal val setupRomRootPickerLauncher = registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        if (uri == null) return@registerForActivityResult
        takePersistablePermission(uri)
        lifecycleScope.launch { onSetupRomRootPicked(uri) }
    }

    internal val libraryScaffoldParentPickerLauncher = registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        if (uri == null) return@registerForActivityResult
        takePersistablePermission(uri)
        setupCoordinator.onLibraryScaffoldParentSelected(uri)
    }

    internal val mirrorProjectionPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            mainScreenMirrorManager.onProjectionPermissionResult(result.resultCode, result.data)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The secondary display bounces focus back to this task, so its id is published.
        dualScreenManager.mainActivityTaskId = taskId
        dualScreenManager.registerDisplayListener(this)

        externalWidgetPickerLauncher =
            ExternalWidgetPickerLauncher(
                this,
                externalAppWidgetHostManager,
                { settingsViewModel.externalWidgetBoardConfig.value },
                externalWidgetSlotUpdater(settingsViewModel),
            )

        // The owner id must match the one passed to unregister in onDestroy.
        homeViewModel.registerBrightnessWindowCallback(BRIGHTNESS_CALLBACK_OWNER_ID, windowBrightnessApplier(this))

        inputEventBroadcaster.registerMainActivity { event ->
            // ComponentActivity's dispatch, so a routed event does not loop back through
            // routeKeyEvent.
            super.dispatchKeyEvent(event)
        }

        bindScreenOrientation(appSettingsRepository)
        lifecycleScope.launch { collectFullscreenMode() }
        lifecycleScope.launch { collectBackgroundStyle() }
        lifecycleScope.launch { dualScreenManager.launchSecondScreenRequests.collect(MainActivitySecondScreenLaunchCollector(this@MainActivity)) }
        lifecycleScope.launch { setupCoordinator.folderPickerRequests.collect(MainActivityFolderPickerCollector(this@MainActivity)) }
        lifecycleScope.launch {
            mainScreenMirrorManager.projectionPermissionRequests.collect(MainActivityProjectionPermissionCollector(this@MainActivity))
        }

        externalNavRequestFrom(intent, isNewIntent = false)?.let(ExternalNavRequests::request)

        setContent { MainActivityOnCreateContent(this)() }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        externalNavRequestFrom(intent, isNewIntent = true)?.let(ExternalNavRequests::request)
    }

    override fun onStart() {
        super.onStart()
        externalAppWidgetHostManager.startListening()
    }

    override fun onResume() {
        super.onResume()
        // Back in the foreground means a launched game has been left.
        dualScreenManager.setGameActive(false)
        backgroundMusicManager.resumeIfNeeded()
    }

    override fun onStop() {
        externalAppWidgetHostManager.stopListening()
        inputEventBroadcaster.resetTransientInputState()
        super.onStop()
    }

    override fun onDestroy() {
        inputEventBroadcaster.unregisterMainActivity()
        homeViewModel.unregisterBrightnessWindowCallback(BRIGHTNESS_CALLBACK_OWNER_ID)
        dualScreenManager.unregisterDisplayListener()
        super.onDestroy()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // The broadcaster may hand the event to the secondary display first; a key nothing
        // handled still gets the gamepad back fallback.
        if (inputEventBroadcaster.routeKeyEvent(event, true)) return true
        if (super.dispatchKeyEvent(event)) return true
        return routeUnhandledGamepadBack(event)
    }

    override fun dispatchGenericMotionEvent(ev: MotionEvent): Boolean {
        if (inputEventBroadcaster.routeGenericMotionEvent(ev)) return true
        return super.dispatchGenericMotionEvent(ev)
    }

    fun openSystemSettings() {
        runCatching {
            startActivity(Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }.onFailure { Log.w(TAG, "Failed to open system settings", it) }
    }

    fun uninstallApp(app: InstalledApp) {
        runCatching {
            startActivity(Intent(Intent.ACTION_DELETE, Uri.parse("package:${app.packageName}")))
        }.onFailure { Log.w(TAG, "Failed to start uninstall of ${app.packageName}", it) }
    }

    /** True when a persisted grant covers the folder, or it can be read without one. */
    fun canAccessFolder(folderUri: Uri): Boolean {
        val persisted = contentResolver.persistedUriPermissions.any { it.uri == folderUri && it.isReadPermission }
        if (persisted) return true
        return runCatching { DocumentFile.fromTreeUri(this, folderUri)?.canRead() == true }.getOrDefault(false)
    }

    /** Keeps read and write access to a picked Uri across restarts; read only when write is refused. */
    fun takePersistablePermission(uri: Uri) {
        val readWrite = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        runCatching { contentResolver.takePersistableUriPermission(uri, readWrite) }
            .recoverCatching { contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION) }
            .onFailure { Log.w(TAG, "No persistable permission for $uri", it) }
    }

    /** Starts the secondary home on the given display. */
    fun launchSecondScreen(displayId: Int) {
        runCatching {
            val options = ActivityOptions.makeBasic().apply { setLaunchDisplayId(displayId) }
            startActivity(SecondaryDisplayActivity.createLaunchIntent(this), options.toBundle())
        }.onFailure { Log.w(TAG, "Failed to launch the second screen on display $displayId", it) }
    }

    fun applyFullscreenMode(enabled: Boolean) {
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        if (enabled) {
            controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            controller.hide(WindowInsetsCompat.Type.systemBars())
        } else {
            controller.show(WindowInsetsCompat.Type.systemBars())
        }
    }

    /** A transparent window over the system wallpaper, or an opaque black one. */
    fun applySystemWallpaperMode(enabled: Boolean) {
        window.setFormat(android.graphics.PixelFormat.TRANSLUCENT)
        if (enabled) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER)
            window.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
            window.decorView.setBackgroundColor(android.graphics.Color.TRANSPARENT)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER)
            window.setBackgroundDrawable(ColorDrawable(android.graphics.Color.BLACK))
            window.decorView.setBackgroundColor(android.graphics.Color.BLACK)
        }
    }

    /** A negative value restores the system brightness; anything else is clamped to 0..1. */
    fun applyWindowBrightness(brightness: Float) {
        val brightnessValue = if (brightness < 0f) -1f else brightness.coerceIn(0f, 1f)
        val apply = {
            val params = window.attributes
            params.screenBrightness = brightnessValue
            window.attributes = params
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            window.decorView.post { apply() }
        } else {
            runOnUiThread { window.decorView.post { apply() } }
        }
    }
}

/** Resolves which display a game launches on; see [ResolveBeforeLaunch]. */
internal suspend fun resolveBeforeLaunchImpl(activity: MainActivity, gameTile: GameTile, bounds: Rect?) {
    ResolveBeforeLaunch(activity, gameTile, bounds)()
}

/** Launches a game on the chosen display; see [ExecuteLaunch]. */
internal suspend fun executeLaunchImpl(
    activity: MainActivity,
    gameTile: GameTile,
    displayId: Int,
    owner: ActivityCallbacks,
) {
    ExecuteLaunch(activity, gameTile, displayId, owner)()
}
