/*
 * Builds the general scraping settings tab as a lazy list with two items: the media-type options,
 * then the batch scrape section. Both items appear only when ScreenScraper credentials are
 * non-null. The tab owns the dialog flags and passes some of them as MutableState holders into the
 * section content, so that content can set them as well as read them. The flags are turned, in a
 * fixed priority order, into at most one ScrapeDialogRequest, which is published to the dialog
 * host taken from a composition local. Choosing a dialog action asks for the notification
 * permission and then starts the scrape. Two effects then restore focus after a dialog closes, or
 * scroll to the batch section once scraping has started. MediaTypesCard draws the option chips
 * from a state object, and labelRes maps each cover format to its label.
 */
package com.obnelia.launcher.ui.home

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import kotlinx.coroutines.android.awaitFrame
import com.obnelia.launcher.R
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.data.scraping.CoverFormatPreference
import com.obnelia.launcher.domain.usecase.ScrapeCollectionUseCase
import com.obnelia.launcher.ui.home.gameoptions.rememberFocusRequesters
import com.obnelia.launcher.ui.home.gameoptions.safeRequestFocus
import com.obnelia.launcher.ui.home.scraping.LocalScrapeDialogHost
import com.obnelia.launcher.ui.home.scraping.ScrapeDialogRequest
import com.obnelia.launcher.ui.home.settings.SettingsChipItem
import com.obnelia.launcher.ui.home.settings.SettingsDropdownSelector
import com.obnelia.launcher.ui.home.settings.SettingsSectionCard
import com.obnelia.launcher.ui.home.settings.navigation.settingsFocusNode
import com.obnelia.launcher.ui.home.viewmodels.PlatformScrapeInfo
import com.obnelia.launcher.ui.modifiers.bringIntoViewOnChildFocus
import com.obnelia.launcher.ui.modifiers.gamepadScroll

/**
 * Index of the section-content item in the LazyColumn, since item 0 is the media-type options. The
 * scroll effect jumps to this index, so it must change if items are added or reordered above that
 * item.
 */
private const val ITEM_INDEX_BATCH_SCRAPE = 1
/**
 * MediaTypesCard splits its six options into rows of this size, which gives two full rows of three
 * chips.
 */
private const val MEDIA_TYPE_CHIPS_PER_ROW = 3
private const val PLATFORM_BUTTONS_PER_ROW = 3

@Composable
internal fun GeneralScrapingTab(
    screenScraperCredentials: String?,
    thegamesDbApiKey: String?,
    openAiApiKey: String?,
    providerEnabled: Map<String, Boolean>,
    onScrapeCollection: (String, Boolean) -> Unit,
    onScrapeAllPlatforms: (Boolean) -> Unit,
    onStopScraping: () -> Unit,
    platforms: List<PlatformWithDetails>,
    soundManager: com.obnelia.launcher.audio.SoundManager,
    scrapingInProgress: Boolean = false,
    scrapingEvent: ScrapeCollectionUseCase.ScrapingEvent? = null,
    currentScrapingPlatformId: String? = null,
    scrapeCover: Boolean = true,
    scrapeScreenshots: Boolean = true,
    scrapeFanart: Boolean = true,
    scrapeLogos: Boolean = true,
    scrapeVideos: Boolean = false,
    scrapeMetadata: Boolean = true,
    coverFormat: CoverFormatPreference = CoverFormatPreference.DEFAULT,
    onCoverFormatChanged: (CoverFormatPreference) -> Unit = {},
    onScrapeCoverChanged: (Boolean) -> Unit = {},
    onScrapeScreenshotsChanged: (Boolean) -> Unit = {},
    onScrapeFanartChanged: (Boolean) -> Unit = {},
    onScrapeLogosChanged: (Boolean) -> Unit = {},
    onScrapeVideosChanged: (Boolean) -> Unit = {},
    onScrapeMetadataChanged: (Boolean) -> Unit = {},
    steamGridDbApiKey: String? = null,
    scrapingPhaseName: String? = null,
    getPlatformScrapeInfo: (suspend (String) -> PlatformScrapeInfo?)? = null,
    getAllPlatformsScrapeInfo: (suspend (List<PlatformWithDetails>) -> PlatformScrapeInfo?)? = null,
    modifier: Modifier = Modifier,
    firstItemFocusRequester: FocusRequester? = null,
    settingsRootKey: String? = null,
) {
    // Holds the id of the platform whose scrape-options dialog is open, or null. The holder
    // itself, not just the delegated value, is passed to the section content so that code can open
    // the dialog.
    val showScrapeOptionsState = remember { mutableStateOf<String?>(null) }
    var showScrapeOptionsForCollection by showScrapeOptionsState
    // Id of the platform waiting for the re-scrape-all confirmation. It is set only after the
    // options dialog for that id has been cleared.
    var pendingReScrapeForCollection by remember { mutableStateOf<String?>(null) }
    // All-platforms counterpart of showScrapeOptionsState, also handed over as a holder so the
    // section content can open it.
    val showScrapeAllPlatformsState = remember { mutableStateOf(false) }
    var showScrapeAllPlatformsDialog by showScrapeAllPlatformsState
    var showAllPlatformsRescrapeConfirm by remember { mutableStateOf(false) }
    // Recomputed only when a different platforms list is passed. System collections are dropped,
    // so they get no focus requester, and the set removes duplicate ids.
    val collectionPlatformIds = remember(platforms) {
        platforms
            .filter { !SystemCollections.isSystemCollection(it.platform.id) }
            .map { it.platform.id }
            .toSet()
    }
    val collectionFocusRequesters = rememberFocusRequesters(collectionPlatformIds)
    val batchScrapeFocusRequester = remember { FocusRequester() }
    // Focus target to return to after a dialog closes, shared with the section content. Every
    // scrape-start path sets it to null, so the restore effect does nothing and the scroll effect
    // handles focus instead.
    val pendingFocusRestoreState = remember { mutableStateOf<FocusRequester?>(null) }
    var pendingFocusRestoreRequester by pendingFocusRestoreState
    // Set by every scrape-start path and consumed by the scroll effect at the end of this
    // function. It stays true until scrapingInProgress turns true and the scroll has run.
    var shouldScrollToOptionsHeaderAfterStart by remember { mutableStateOf(false) }
    val context = LocalContext.current
    // The scrape action held while the permission prompt is open. The launcher callback ignores
    // the grant result and runs the action either way.
    var onPostNotificationResult by remember { mutableStateOf<(() -> Unit)?>(null) }
    val notificationPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { _ ->
        onPostNotificationResult?.invoke()
        // Cleared after running so a later permission result cannot start the same scrape again.
        onPostNotificationResult = null
    }

    // On Android 13+ asks for the notification permission first; the scrape runs
    // either way once the request has been answered.
    fun requestNotificationPermissionAndScrape(onPermissionResult: () -> Unit) {
        // API 33 is where POST_NOTIFICATIONS is a runtime permission. Only one pending action is
        // kept, so a second request made before the prompt is answered replaces the first. When
        // permission is already granted, the action runs synchronously inside the click handler.
        if (Build.VERSION.SDK_INT >= 33) {
            val granted = ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
            if (!granted) {
                onPostNotificationResult = onPermissionResult
                notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            } else {
                onPermissionResult()
            }
        } else {
            onPermissionResult()
        }
    }
    // The focus requester and settings node are attached only when a requester is given and
    // settingsRootKey is non-blank. For example, a requester with key "" falls into the first
    // branch and gets a plain Modifier, just as a null requester does.
    val sectionFocusMemoryModifier = when {
        firstItemFocusRequester != null && settingsRootKey.isNullOrBlank() -> Modifier
        firstItemFocusRequester != null && !settingsRootKey.isNullOrBlank() ->
            Modifier
                .focusRequester(firstItemFocusRequester)
                .settingsFocusNode(settingsRootKey)
        else -> Modifier
    }
    // Shared by gamepadScroll and the scroll-after-start effect, so both act on the same list
    // position.
    val listState = rememberLazyListState()

    // Shared media-type options followed by the batch scrape actions.
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .padding(16.dp)
            .gamepadScroll(listState),
        state = listState,
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // With null credentials the list is empty, but the dialog and focus code below still runs.
        // The credentials string is passed on as the ScreenScraper username.
        if (screenScraperCredentials != null) {
            item {
                GeneralScrapingTabItemContent(
                    scrapeCover = scrapeCover,
                    scrapeScreenshots = scrapeScreenshots,
                    scrapeFanart = scrapeFanart,
                    scrapeLogos = scrapeLogos,
                    scrapeVideos = scrapeVideos,
                    scrapeMetadata = scrapeMetadata,
                    coverFormat = coverFormat,
                    scrapingInProgress = scrapingInProgress,
                    screenScraperUsername = screenScraperCredentials,
                    providerEnabled = providerEnabled,
                    onCoverFormatChanged = onCoverFormatChanged,
                    onScrapeCoverChanged = onScrapeCoverChanged,
                    onScrapeScreenshotsChanged = onScrapeScreenshotsChanged,
                    onScrapeFanartChanged = onScrapeFanartChanged,
                    onScrapeLogosChanged = onScrapeLogosChanged,
                    onScrapeVideosChanged = onScrapeVideosChanged,
                    onScrapeMetadataChanged = onScrapeMetadataChanged,
                    soundManager = soundManager,
                    firstFocusModifier = sectionFocusMemoryModifier,
                )
            }
            item {
                // A provider missing from the map counts as enabled, because null != false is
                // true. An empty map therefore yields true through thegamesdb alone. SteamGridDB
                // counts only when its key is non-blank and it is not switched off.
                GeneralScrapingTabSectionContent(
                    // TheGamesDB and IGDB need no key of the user's; the others need theirs.
                    hasAnyProvider = providerEnabled["thegamesdb"] != false ||
                        providerEnabled["igdb"] != false ||
                        (!steamGridDbApiKey.isNullOrBlank() && providerEnabled["steamgriddb"] != false) ||
                        providerEnabled["screenscraper"] != false,
                    scrapingProgress = scrapingEvent,
                    scrapingInProgress = scrapingInProgress,
                    firstFocusModifier = sectionFocusMemoryModifier,
                    onStopScraping = onStopScraping,
                    soundManager = soundManager,
                    scrapeAllFocusRequester = batchScrapeFocusRequester,
                    platforms = platforms,
                    providerEnabled = providerEnabled,
                    steamGridDbApiKey = steamGridDbApiKey,
                    screenScraperUsername = screenScraperCredentials,
                    scrapingPhaseName = scrapingPhaseName,
                    pendingFocusReturn = pendingFocusRestoreState,
                    showScrapeAllDialog = showScrapeAllPlatformsState,
                    platformFocusRequesters = collectionFocusRequesters,
                    showScrapeDialog = showScrapeOptionsState,
                )
            }
        }
    }

    // --- Scrape dialogs ---
    val mediaLabels = buildList {
        // Short labels for the selection dialogs. They differ from mediaNames only in the cover
        // entry, and both lists follow the chip order in MediaTypesCard.
        if (scrapeCover) add(stringResource(R.string.media_type_cover_short))
        if (scrapeScreenshots) add(stringResource(R.string.media_type_screenshots))
        if (scrapeFanart) add(stringResource(R.string.media_type_fanart))
        if (scrapeLogos) add(stringResource(R.string.media_type_logos))
        if (scrapeVideos) add(stringResource(R.string.media_type_videos))
        if (scrapeMetadata) add(stringResource(R.string.media_type_metadata))
    }
    // Full names for the re-scrape confirmation dialogs.
    val mediaNames = buildList {
        if (scrapeCover) add(stringResource(R.string.media_type_cover))
        if (scrapeScreenshots) add(stringResource(R.string.media_type_screenshots))
        if (scrapeFanart) add(stringResource(R.string.media_type_fanart))
        if (scrapeLogos) add(stringResource(R.string.media_type_logos))
        if (scrapeVideos) add(stringResource(R.string.media_type_videos))
        if (scrapeMetadata) add(stringResource(R.string.media_type_metadata))
    }
    // When no host is provided, the request is computed but never shown.
    val scrapingDialogHost = LocalScrapeDialogHost.current
    // The first branch that matches wins: options for one platform, then the re-scrape
    // confirmation for one platform, then the all-platforms options, then the all-platforms
    // confirmation. If the stored id is no longer in platforms, the branch yields null and no
    // dialog is shown.
    val scrapeDialogRequest: ScrapeDialogRequest? = when {
        showScrapeOptionsForCollection != null -> showScrapeOptionsForCollection?.let { id ->
            platforms.firstOrNull { it.platform.id == id }?.let { pp ->
                ScrapeDialogRequest.Platform(
                    pp.platform.displayName,
                    mediaLabels,
                    { getPlatformScrapeInfo?.invoke(id) },
                    { mode ->
                        showScrapeOptionsForCollection = null
                        // Re-scrape-all goes through a confirmation step. Because
                        // showScrapeOptionsForCollection has just been cleared, the when falls
                        // through to the PlatformConfirm branch on recomposition. Any other mode
                        // starts at once with the force flag false.
                        if (mode == ScrapeMode.RESCRAPE_ALL) {
                            pendingReScrapeForCollection = id
                        } else {
                            pendingFocusRestoreRequester = null
                            shouldScrollToOptionsHeaderAfterStart = true
                            requestNotificationPermissionAndScrape {
                                onScrapeCollection(id, false)
                            }
                        }
                    },
                    { showScrapeOptionsForCollection = null },
                )
            }
        }
        // Confirming here calls onScrapeCollection with true, which is the only path that passes
        // true for a single platform.
        pendingReScrapeForCollection != null -> pendingReScrapeForCollection?.let { id ->
            platforms.firstOrNull { it.platform.id == id }?.let { pp ->
                ScrapeDialogRequest.PlatformConfirm(
                    pp.platform.displayName,
                    mediaNames,
                    {
                        pendingReScrapeForCollection = null
                        pendingFocusRestoreRequester = null
                        shouldScrollToOptionsHeaderAfterStart = true
                        requestNotificationPermissionAndScrape {
                            onScrapeCollection(id, true)
                        }
                    },
                    { pendingReScrapeForCollection = null },
                )
            }
        }
        // Same flow as the single-platform branch, but re-scrape-all switches to the
        // showAllPlatformsRescrapeConfirm flag.
        showScrapeAllPlatformsDialog -> {
            ScrapeDialogRequest.AllPlatforms(
                mediaLabels,
                { getAllPlatformsScrapeInfo?.invoke(platforms) },
                { mode ->
                    showScrapeAllPlatformsDialog = false
                    if (mode == ScrapeMode.RESCRAPE_ALL) {
                        showAllPlatformsRescrapeConfirm = true
                    } else {
                        pendingFocusRestoreRequester = null
                        shouldScrollToOptionsHeaderAfterStart = true
                        requestNotificationPermissionAndScrape {
                            onScrapeAllPlatforms(false)
                        }
                    }
                },
                { showScrapeAllPlatformsDialog = false },
            )
        }
        // Confirming calls onScrapeAllPlatforms(true). Cancelling only clears the flag.
        showAllPlatformsRescrapeConfirm -> {
            ScrapeDialogRequest.AllPlatformsConfirm(
                mediaNames,
                {
                    showAllPlatformsRescrapeConfirm = false
                    pendingFocusRestoreRequester = null
                    shouldScrollToOptionsHeaderAfterStart = true
                    requestNotificationPermissionAndScrape {
                        onScrapeAllPlatforms(true)
                    }
                },
                { showAllPlatformsRescrapeConfirm = false },
            )
        }
        else -> null
    }
    // When the request or the host changes, onDispose of the previous run sends null first and
    // then the new request is sent, so the host never keeps a stale dialog. Leaving composition
    // also clears the host.
    DisposableEffect(scrapeDialogRequest, scrapingDialogHost) {
        scrapingDialogHost?.invoke(scrapeDialogRequest)
        onDispose {
            if (scrapingDialogHost != null) {
                scrapingDialogHost(null)
            }
        }
    }

    // Once the dialog is gone, return focus to the requester saved before it
    // opened, retrying over a few frames.
    LaunchedEffect(scrapeDialogRequest) {
        // Runs only once the request has become null, meaning every dialog is closed. If a new
        // dialog opens during the retries, this effect is cancelled before the requester is
        // cleared.
        if (scrapeDialogRequest != null) return@LaunchedEffect
        val requester = pendingFocusRestoreRequester ?: return@LaunchedEffect
        repeat(5) {
            awaitFrame()
            requester.safeRequestFocus()
        }
        pendingFocusRestoreRequester = null
    }

    // When scraping starts, scroll to the batch scrape item and focus the first item.
    LaunchedEffect(scrapingInProgress, shouldScrollToOptionsHeaderAfterStart) {
        // Both conditions are required: the flag is set on the click, but scrapingInProgress comes
        // from the caller and turns true later, and the effect re-runs when either value changes.
        if (!scrapingInProgress || !shouldScrollToOptionsHeaderAfterStart) {
            return@LaunchedEffect
        }
        // Jumps to the batch scrape section without animation.
        listState.scrollToItem(ITEM_INDEX_BATCH_SCRAPE)
        // With no first-item requester there is nothing to focus, so the flag is cleared right
        // away.
        val requester = firstItemFocusRequester ?: run {
            shouldScrollToOptionsHeaderAfterStart = false
            return@LaunchedEffect
        }
        // Focus is requested once per frame for five frames after the scroll.
        repeat(5) {
            awaitFrame()
            requester.safeRequestFocus()
        }
        // Cleared so that a later change of scrapingInProgress alone does not scroll again.
        shouldScrollToOptionsHeaderAfterStart = false
    }
}

/**
 * Media-type chip card for scraping. The chips show the values in [state];
 * changes are forwarded to the matching callbacks such as [onScrapeCoverChanged].
 */
@Composable
internal fun MediaTypesCard(
    state: MediaTypesCardState,
    onScrapeCoverChanged: (Boolean) -> Unit,
    onScrapeScreenshotsChanged: (Boolean) -> Unit,
    onScrapeFanartChanged: (Boolean) -> Unit,
    onScrapeLogosChanged: (Boolean) -> Unit,
    onScrapeVideosChanged: (Boolean) -> Unit,
    onScrapeMetadataChanged: (Boolean) -> Unit,
    onCoverFormatChanged: (CoverFormatPreference) -> Unit,
    soundManager: com.obnelia.launcher.audio.SoundManager,
    firstChipModifier: Modifier,
) {
    // The card scrolls itself into view when any chip or the selector inside it takes focus.
    SettingsSectionCard(
        title = stringResource(R.string.scraping_media_types_header),
        description = stringResource(R.string.scraping_media_types_description),
        modifier = Modifier
            .fillMaxWidth()
            .bringIntoViewOnChildFocus(),
    ) {
        // The order of this list sets each chip's grid position, and Cover comes first, so it
        // becomes the D-Pad entry point.
        val options = listOf(
            MediaTypeOption(R.string.media_type_cover, state.scrapeCover, onScrapeCoverChanged),
            MediaTypeOption(R.string.media_type_screenshots, state.scrapeScreenshots, onScrapeScreenshotsChanged),
            MediaTypeOption(R.string.media_type_fanart, state.scrapeFanart, onScrapeFanartChanged),
            MediaTypeOption(R.string.media_type_logos, state.scrapeLogos, onScrapeLogosChanged),
            MediaTypeOption(R.string.media_type_videos, state.scrapeVideos, onScrapeVideosChanged),
            MediaTypeOption(R.string.media_type_metadata, state.scrapeMetadata, onScrapeMetadataChanged),
        )
        // Chips are laid out in fixed rows of MEDIA_TYPE_CHIPS_PER_ROW, each cell
        // weighted to fill the card width.
        options.chunked(MEDIA_TYPE_CHIPS_PER_ROW).forEachIndexed { rowIndex, rowOptions ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.settings_item_spacing)),
                verticalAlignment = Alignment.Top,
            ) {
                // firstChipModifier is applied only when scraping is not in progress, because
                // every chip is disabled during a scrape.
                rowOptions.forEachIndexed { colIndex, option ->
                    // First cell of the first row is the D-Pad entry point.
                    val cellIsEntryPoint = rowIndex == 0 && colIndex == 0
                    // The chip keeps no state of its own. A click sends the inverse of
                    // option.checked, and the display changes only once the caller passes a new
                    // state.
                    SettingsChipItem(
                        label = stringResource(option.labelRes),
                        checked = option.checked,
                        onClick = { option.onCheckedChange(!option.checked) },
                        soundManager = soundManager,
                        enabled = !state.scrapingInProgress,
                        modifier = Modifier
                            .weight(1f)
                            .then(
                                if (cellIsEntryPoint && !state.scrapingInProgress) {
                                    firstChipModifier
                                } else {
                                    Modifier
                                }
                            ),
                    )
                }
                // Pads a short last row with weighted spacers so every cell keeps the same width.
                // With six options no padding is needed, but seven options would leave one chip
                // and two spacers in the last row.
                repeat(MEDIA_TYPE_CHIPS_PER_ROW - rowOptions.size) {
                    Spacer(Modifier.weight(1f))
                }
            }
        }
        // The size note appears only while video scraping is turned on.
        if (state.scrapeVideos) {
            Text(
                text = stringResource(R.string.scraping_videos_size_note),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // Cover format — hidden while cover is turned off, and a note replaces
        // the dropdown entirely when ScreenScraper isn't available.
        if (state.scrapeCover) {
            // The cover format can be chosen only when ScreenScraper is available; otherwise a
            // note is shown in place of the dropdown.
            if (state.screenScraperAvailable) {
                // Options are listed in the enum's declaration order, and each one is labelled
                // through labelRes.
                SettingsDropdownSelector(
                    label = stringResource(R.string.cover_format_label),
                    description = stringResource(R.string.cover_format_description),
                    options = CoverFormatPreference.entries,
                    selected = state.coverFormat,
                    onSelected = onCoverFormatChanged,
                    displayText = { stringResource(it.labelRes) },
                    enabled = !state.scrapingInProgress,
                )
            } else {
                Text(
                    text = stringResource(R.string.cover_format_requires_screenscraper),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

/**
 * Map a [CoverFormatPreference] to its user-facing string resource.
 */
internal val CoverFormatPreference.labelRes: Int
    get() = when (this) {
        // The when has no else branch, so adding a CoverFormatPreference entry fails to compile
        // until it is mapped here. BOX_2D reuses the covers section string.
        CoverFormatPreference.BOX_2D -> R.string.game_media_scrape_section_covers
        CoverFormatPreference.BOX_3D -> R.string.game_media_scrape_row_box3d
        CoverFormatPreference.PHYSICAL_MEDIA -> R.string.game_media_scrape_row_physical
        CoverFormatPreference.MIX -> R.string.game_media_scrape_row_mixes
    }
