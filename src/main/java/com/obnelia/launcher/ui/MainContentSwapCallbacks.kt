package com.obnelia.launcher.ui

import android.net.Uri
import androidx.compose.runtime.State
import com.obnelia.launcher.data.models.DisplayPreference
import com.obnelia.launcher.data.models.LauncherShortcutItem
import com.obnelia.launcher.managers.DualScreenManager
import com.obnelia.launcher.ui.home.ActivityCallbacks
import com.obnelia.launcher.ui.home.EmulatorOption
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.PlatformOptionsCallbacks
import com.obnelia.launcher.ui.home.platformoptions.MediaSlotSource
import com.obnelia.launcher.ui.home.platformoptions.PlatformMediaType
import com.obnelia.launcher.ui.home.viewmodels.HomeViewModel
import com.obnelia.launcher.ui.home.viewmodels.PlatformOptionsViewModel
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel
import com.obnelia.launcher.ui.secondary.widgets.BoardWidgetType
import com.obnelia.launcher.ui.secondary.widgets.ExternalWidgetSlotId
import com.obnelia.launcher.ui.secondary.widgets.WidgetBoardSlotAssignment

// Callbacks MainContentSwapLambda hands to HomeScreen and WidgetsScreen. Each is a class, not a
// lambda, so a remembered instance stays equal across recompositions.

/** The platform options overlay's callbacks, all forwarded to the platform options view model. */
internal class PlatformOptionsViewModelCallbacks(
    viewModel: PlatformOptionsViewModel,
) : PlatformOptionsCallbacks {
    override val onSelectEmulator: (EmulatorOption?) -> Unit = { viewModel.selectEmulator(it) }
    override val onSetDisplayPreference: (DisplayPreference?) -> Unit = { viewModel.setDisplayPreference(it) }
    override val onUploadImage: (Uri, PlatformMediaType) -> Unit = { uri, mediaType -> viewModel.uploadImage(uri, mediaType) }
    override val onRemoveMedia: (PlatformMediaType) -> Unit = { viewModel.removeMedia(it) }
    override val onSetMediaSource: (PlatformMediaType, MediaSlotSource) -> Unit =
        { mediaType, source -> viewModel.setMediaSource(mediaType, source) }
    override val onOpenMediaScrape: (PlatformMediaType) -> Unit = { viewModel.openMediaScrape(it) }
    override val onDismissMediaScrape: () -> Unit = { viewModel.dismissMediaScrape() }
    override val onApplyScrapedMedia: (String) -> Unit = { viewModel.applyScrapedMedia(it) }
}

/** Random game: one tile of a platform. */
internal class HomeViewModelFunction(private val viewModel: HomeViewModel) : suspend (String) -> GameTile? {
    override suspend fun invoke(platformId: String): GameTile? = viewModel.fetchRandomGameTile(platformId)
}

/** Random game: names for the slot reel. */
internal class HomeViewModelPairFunction(private val viewModel: HomeViewModel) : suspend (String, Int) -> List<String> {
    override suspend fun invoke(platformId: String, count: Int): List<String> = viewModel.fetchRandomGameNames(platformId, count)
}

/** The launched game, else the active one, read when called. */
internal class ActiveGameInfoProvider(
    private val dualScreenLaunchedGame: State<DualScreenManager.GameInfo?>,
    private val dualScreenActiveGame: State<DualScreenManager.GameInfo?>,
) : () -> DualScreenManager.GameInfo? {
    override fun invoke(): DualScreenManager.GameInfo? = dualScreenLaunchedGame.value ?: dualScreenActiveGame.value
}

internal class FilteredGameBackgroundProvider(private val uri: String?) : () -> String? {
    override fun invoke(): String? = uri
}

/** A launch that threw: the view model clears it and signals the failure. */
internal class HomeViewModelLaunchFailedHandler(private val viewModel: HomeViewModel) : () -> Unit {
    override fun invoke() = viewModel.notifyLaunchFailed()
}

internal class HomeViewModelBrowseHandler(private val viewModel: HomeViewModel) : (Boolean) -> Unit {
    override fun invoke(active: Boolean) = viewModel.setBrowsingTransitionActive(active)
}

/** Platforms a pinned shortcut is used in. */
internal class HomeViewModelDismissHandler(private val viewModel: HomeViewModel) : suspend (LauncherShortcutItem) -> List<String> {
    override suspend fun invoke(shortcut: LauncherShortcutItem): List<String> = viewModel.getShortcutUsagePlatformNames(shortcut)
}

/** New order of the widget board's slots. */
internal class SettingsViewModelFunction(private val viewModel: SettingsViewModel) : (List<WidgetBoardSlotAssignment>) -> Unit {
    override fun invoke(orderedAssignments: List<WidgetBoardSlotAssignment>) = viewModel.reorderExternalWidgetSlots(orderedAssignments)
}

internal class ActivityCallbacksFunction1(private val callbacks: ActivityCallbacks) : (ExternalWidgetSlotId) -> Unit {
    override fun invoke(slotId: ExternalWidgetSlotId) = callbacks.reconfigureExternalWidget(slotId)
}

internal class ActivityCallbacksFunction2(private val callbacks: ActivityCallbacks) : (ExternalWidgetSlotId) -> Unit {
    override fun invoke(slotId: ExternalWidgetSlotId) = callbacks.clearExternalWidget(slotId)
}

internal class ActivityCallbacksFunction3(private val callbacks: ActivityCallbacks) : (ExternalWidgetSlotId) -> Unit {
    override fun invoke(slotId: ExternalWidgetSlotId) = callbacks.pickExternalWidget(slotId)
}

internal class ActivityCallbacksFunction4(private val callbacks: ActivityCallbacks) : (ExternalWidgetSlotId, BoardWidgetType) -> Unit {
    override fun invoke(slotId: ExternalWidgetSlotId, widgetType: BoardWidgetType) = callbacks.assignBoardWidget(slotId, widgetType)
}
