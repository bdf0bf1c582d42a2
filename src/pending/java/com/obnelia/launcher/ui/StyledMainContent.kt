/*
 * Gathers the launcher's main-screen dependencies, mostly Compose State holders plus view models
 * and managers, and composes MainContentBody with them inside ProvideLauncherUiStyle. A caller
 * builds one instance and calls Content from a composable. Content reads only settingsState
 * itself, so it runs again when that holder gets a new value, while the other holders are passed
 * unread, so their changes do not by themselves rerun Content. Parameters typed as plain values,
 * such as combinedSettingsState, filteredGameBackgroundUri and effectiveScreenMode, keep the
 * reference given at construction for the life of the instance. showSupportPopup is the only
 * holder passed as a MutableState, the one here through which the body can write state back.
 */
package com.obnelia.launcher.ui

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.entities.UserCollection
import com.obnelia.launcher.domain.theme.EffectivePlatformAppearance
import com.obnelia.launcher.events.AppEventBus
import com.obnelia.launcher.managers.AutoUpdateResult
import com.obnelia.launcher.managers.DualScreenManager
import com.obnelia.launcher.managers.ExternalAppWidgetHostManager
import com.obnelia.launcher.managers.SetupCoordinator
import com.obnelia.launcher.managers.SetupState
import com.obnelia.launcher.ui.designsystem.style.ProvideLauncherUiStyle
import com.obnelia.launcher.ui.home.ActivityCallbacks
import com.obnelia.launcher.ui.home.BrightnessState
import com.obnelia.launcher.ui.home.BrowsingLevel
import com.obnelia.launcher.ui.home.FocusedGameAchievements
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.HomeActionsFactory
import com.obnelia.launcher.ui.home.HomeUiState
import com.obnelia.launcher.ui.home.IdleAnimationState
import com.obnelia.launcher.ui.home.SettingsUiState
import com.obnelia.launcher.ui.home.VolumeState
import com.obnelia.launcher.ui.home.WallPlatformContentState
import com.obnelia.launcher.ui.home.browse.ExternalIndexCommand
import com.obnelia.launcher.ui.home.gameoptions.GameOptionsUiState
import com.obnelia.launcher.ui.home.gameoptions.mediascrape.GameMediaScrapePickerState
import com.obnelia.launcher.ui.home.platformoptions.PlatformMediaPickerState
import com.obnelia.launcher.ui.home.platformoptions.PlatformOptionsUiState
import com.obnelia.launcher.ui.home.retroachievements.GameAchievementsOverlayUiState
import com.obnelia.launcher.ui.home.retroachievements.RaLinkDialogUiState
import com.obnelia.launcher.ui.home.viewmodels.ConfirmedLaunch
import com.obnelia.launcher.ui.home.viewmodels.GameOptionsViewModel
import com.obnelia.launcher.ui.home.viewmodels.HomeViewModel
import com.obnelia.launcher.ui.home.viewmodels.PendingDisplayChoice
import com.obnelia.launcher.ui.home.viewmodels.PlatformOptionsViewModel
import com.obnelia.launcher.ui.home.viewmodels.RetroAchievementsOverlayViewModel
import com.obnelia.launcher.ui.home.viewmodels.ScrapingViewModel
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel
import com.obnelia.launcher.ui.secondary.WallWidgetCallbacks
import com.obnelia.launcher.ui.secondary.WallWidgetState
import com.obnelia.launcher.ui.secondary.widgets.ExternalWidgetBoardConfig
import com.obnelia.launcher.ui.secondary.widgets.board.BoardWidgetRegistry
import kotlinx.coroutines.CoroutineScope

/**
 * Every field is passed straight into MainContentBody by position, so the argument order in
 * Content has to follow MainContentBody's parameter order rather than this constructor's;
 * settingsState, for instance, is declared first here but goes tenth. Several fields share a type,
 * so a swap would still compile: raInfoDialogOpen, isRaConfigured, isLaunchInFlight and
 * isAnySettingsOpen are all State<Boolean>; collectionGameCounts and platformGameCounts are both
 * State<Map<String, Int>>; collectionPreviewGames and platformPreviewGames are both
 * State<Map<String, List<GameTile>>>; and refreshingPlatformId, browsingPlatformId and
 * selectedCollectionId are all State<String?>.
 */
class StyledMainContent(
    private val settingsState: State<SettingsUiState>,
    private val navController: NavHostController,
    private val homeViewModel: HomeViewModel,
    private val soundManager: SoundManager,
    private val retroAchievementsOverlayViewModel: RetroAchievementsOverlayViewModel,
    private val settingsViewModel: SettingsViewModel,
    private val context: Context,
    private val setupCoordinator: SetupCoordinator,
    private val scope: CoroutineScope,
    private val activityCallbacks: ActivityCallbacks,
    private val effectiveScreenMode: DualScreenManager.SwapConfig,
    private val homeState: State<HomeUiState>,
    private val platformOptionsViewModel: PlatformOptionsViewModel,
    private val homeActionsFactory: HomeActionsFactory,
    private val gameOptionsViewModel: GameOptionsViewModel,
    private val scrapingViewModel: ScrapingViewModel,
    private val activePlatformId: State<String>,
    private val combinedSettingsState: SettingsUiState,
    private val focusedAchievements: State<FocusedGameAchievements>,
    private val appEventBus: AppEventBus,
    private val idleAnimationState: IdleAnimationState,
    private val externalAppWidgetHostManager: ExternalAppWidgetHostManager,
    private val dualScreenManager: DualScreenManager,
    private val boardWidgetRegistry: BoardWidgetRegistry,
    private val wallPlatformState: WallPlatformContentState,
    private val wallWidgetState: WallWidgetState,
    private val wallWidgetCallbacks: WallWidgetCallbacks,
    private val gameOptionsState: State<GameOptionsUiState>,
    private val gameMediaScrapeState: State<GameMediaScrapePickerState>,
    private val gameAchievementsOverlayState: State<GameAchievementsOverlayUiState>,
    private val raInfoDialogOpen: State<Boolean>,
    private val raLinkDialogState: State<RaLinkDialogUiState>,
    private val isRaConfigured: State<Boolean>,
    private val platformOptionsState: State<PlatformOptionsUiState>,
    private val platformMediaPickerState: State<PlatformMediaPickerState>,
    private val refreshingPlatformId: State<String?>,
    private val setupState: State<SetupState>,
    private val volumeState: State<VolumeState>,
    private val brightnessState: State<BrightnessState>,
    private val externalIndexCommand: State<ExternalIndexCommand?>,
    private val browsingLevel: State<BrowsingLevel>,
    private val browsingPlatformId: State<String?>,
    private val userCollections: State<List<UserCollection>>,
    private val collectionGameCounts: State<Map<String, Int>>,
    private val collectionPreviewGames: State<Map<String, List<GameTile>>>,
    private val selectedCollectionId: State<String?>,
    private val selectedCollectionGames: State<List<GameTile>>,
    private val platformPreviewGames: State<Map<String, List<GameTile>>>,
    private val platformLastPlayedGames: State<Map<String, GameTile>>,
    private val platformGameCounts: State<Map<String, Int>>,
    private val effectiveAppearance: State<Map<String, EffectivePlatformAppearance>>,
    private val confirmedLaunch: State<ConfirmedLaunch?>,
    private val pendingDisplayChoice: State<PendingDisplayChoice?>,
    private val isLaunchInFlight: State<Boolean>,
    private val isAnySettingsOpen: State<Boolean>,
    private val dualScreenLaunchedGame: State<DualScreenManager.GameInfo?>,
    private val dualScreenActiveGame: State<DualScreenManager.GameInfo?>,
    private val filteredGameBackgroundUri: String?,
    private val externalWidgetBoardConfig: State<ExternalWidgetBoardConfig>,
    private val showSupportPopup: MutableState<Boolean>,
    private val autoUpdateResult: State<AutoUpdateResult?>
) {
    // Must run inside a composition, since it is a composable. It emits the whole main screen on
    // each call and keeps no remembered state of its own, so everything it shows comes from the
    // constructor values; calling it from two places would compose two separate bodies over the
    // same view models and State holders.
    @Composable
    fun Content() {
            // Reading settingsState.value here, during composition, subscribes this scope to that
            // holder: when the holder is given a new SettingsUiState value, whichever of its
            // fields differ, Content runs again and passes the current accentStyle down.
            val accentStyle = settingsState.value.accentStyle

            // The accent style is handed to ProvideLauncherUiStyle, and MainContentBody is
            // composed only inside its content lambda, so the body is composed under the style
            // that was current when Content last ran.
            ProvideLauncherUiStyle(accentStyle) {
                // State holders go through as holders, not as their current values, so each is
                // read inside MainContentBody where it is used, and a change to, say, volumeState
                // does not rerun Content. settingsState is used both ways: read above for the
                // accent and passed again here as a holder for the body. combinedSettingsState,
                // filteredGameBackgroundUri and effectiveScreenMode go as plain values and arrive
                // exactly as given to the constructor.
                MainContentBody(
                    navController,
                    homeViewModel,
                    soundManager,
                    retroAchievementsOverlayViewModel,
                    settingsViewModel,
                    context,
                    setupCoordinator,
                    scope,
                    activityCallbacks,
                    settingsState,
                    effectiveScreenMode,
                    homeState,
                    platformOptionsViewModel,
                    homeActionsFactory,
                    gameOptionsViewModel,
                    scrapingViewModel,
                    activePlatformId,
                    combinedSettingsState,
                    focusedAchievements,
                    appEventBus,
                    idleAnimationState,
                    externalAppWidgetHostManager,
                    dualScreenManager,
                    boardWidgetRegistry,
                    wallPlatformState,
                    wallWidgetState,
                    wallWidgetCallbacks,
                    gameOptionsState,
                    gameMediaScrapeState,
                    gameAchievementsOverlayState,
                    raInfoDialogOpen,
                    raLinkDialogState,
                    isRaConfigured,
                    platformOptionsState,
                    platformMediaPickerState,
                    refreshingPlatformId,
                    setupState,
                    volumeState,
                    brightnessState,
                    externalIndexCommand,
                    browsingLevel,
                    browsingPlatformId,
                    userCollections,
                    collectionGameCounts,
                    collectionPreviewGames,
                    selectedCollectionId,
                    selectedCollectionGames,
                    platformPreviewGames,
                    platformLastPlayedGames,
                    platformGameCounts,
                    effectiveAppearance,
                    confirmedLaunch,
                    pendingDisplayChoice,
                    isLaunchInFlight,
                    isAnySettingsOpen,
                    dualScreenLaunchedGame,
                    dualScreenActiveGame,
                    filteredGameBackgroundUri,
                    externalWidgetBoardConfig,
                    showSupportPopup,
                    autoUpdateResult
                )
            }
    }
}
