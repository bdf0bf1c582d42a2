/*
 * Prefetches images around the anchor so that browse tiles and the pane can draw from Coil's
 * memory cache. The composable resolves the outline width and starts the overlay prefetch, the
 * list-size report and the geometry publishing. It then runs runBrowseWarmLoop in a
 * LaunchedEffect. That loop turns focus, scroll position and travel state into BrowseAnchors and
 * decides, per emission, whether to warm pane images, a ring slice along the direction of travel,
 * or the full primary window plus a trailing scroll window. Every request goes through one
 * remembered BrowseCoverWarmQueue, which is cancelled when the composable leaves and again at each
 * restart of the loop.
 */
package com.obnelia.launcher.ui.home.browse

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import coil.Coil
import coil.ImageLoader
import coil.request.Disposable
import com.obnelia.launcher.R
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.OverlayPainterCache
import com.obnelia.launcher.ui.home.PrefetchOverlays
import com.obnelia.launcher.ui.home.PublishConfigOutlineGeometry
import com.obnelia.launcher.ui.home.coverMemoryCacheKey
import com.obnelia.launcher.ui.home.coverPrefetchRequest
import com.obnelia.launcher.ui.home.resolvePerViewOutlineWidthPx

/**
 * Sentinel -1, used both for "no scroll provider" in the anchor flow and for "no size seen yet" in
 * ReportListSize.
 */
private const val NO_LIST_SIZE = -1

/**
 * Wärmt Cover, Logos und Pane-Bilder im Fenster um den fokussierten bzw. gescrollten Eintrag vor und
 * liefert die je View aufgelöste Outline-Breite.
 */
@Composable
internal fun BrowseSupportPipeline(
    games: List<GameTile>,
    focusedIndex: Int,
    config: BrowseViewConfig,
    overlayCache: OverlayPainterCache,
    scroll: (() -> Int)? = null,
): BrowsePipelineHandles {
    val context = LocalContext.current
    // Read again on each recomposition, but the warm loop keeps the loader it captured at its last
    // launch.
    val imageLoader = Coil.imageLoader(context)
    val density = LocalDensity.current
    // Breite der Karten-Outline aus dimens.xml (game_card_border_width).
    val borderWidthPx = with(density) { dimensionResource(R.dimen.game_card_border_width).toPx() }
    // Die Outline-Strichbreite folgt der gerenderten Kachelgeometrie, nicht nur der Konfiguration.
    val borderWidthOutlinePx = remember(
        borderWidthPx,
        config.viewMode,
        config.gridCardSizeDp,
        config.carouselHeightRatio,
    ) {
        // The remember keys are exactly these four inputs, so the width is recomputed only when
        // one of them changes.
        resolvePerViewOutlineWidthPx(
            borderWidthPx,
            config.viewMode,
            config.gridCardSizeDp,
            config.carouselHeightRatio,
        )
    }
    PrefetchOverlays(games, overlayCache, config.coverDecodeSize)
    ReportListSize(games.size, config.totalGameCount, config.viewMode.name)
    PublishConfigOutlineGeometry(
        viewMode = config.viewMode,
        cornerRadius = config.cornerRadius,
        cardSize = config.referenceCardSize,
        enabled = config.outlineEnabled,
        cardWidth = config.gridCardSizeDp,
        aspectRatio = config.carouselHeightRatio,
    )

    // Als State durchgereicht, damit der Warm-Effekt nicht bei jeder Fokusänderung neu startet.
    val focused = rememberUpdatedState(focusedIndex)
    // The loop reads scroll.value inside snapshotFlow, so a replaced scroll lambda takes effect
    // without restarting the effect.
    val latestScroll = rememberUpdatedState(scroll)
    // rememberBrowseTravelling is re-read on every recomposition, and this State gives the running
    // flow its newest value.
    val travelling = rememberUpdatedState(rememberBrowseTravelling())
    // A single queue for the whole composition, shared by every run of the warm loop.
    val queue = remember { BrowseCoverWarmQueue() }
    // Offene Warm-Jobs beim Verlassen abbrechen.
    DisposableEffect(queue) { onDispose { queue.cancelAll() } }

    // Only the list, the window spec and the decode sizes restart the loop. The other config
    // fields are read from the config captured at the last restart.
    LaunchedEffect(
        games,
        config.window,
        config.coverDecodeSize,
        config.logoDecodeSize,
        config.paneDecodeSize,
        config.paneLogoDecodeSize,
        config.paneScreenshotDecodeSize,
    ) {
        runBrowseWarmLoop(
            games = games,
            config = config,
            context = context,
            imageLoader = imageLoader,
            warmQueue = queue,
            focused = focused,
            scroll = latestScroll,
            travelling = travelling,
        )
    }
    return BrowsePipelineHandles(borderWidthOutlinePx)
}

private suspend fun runBrowseWarmLoop(
    games: List<GameTile>,
    config: BrowseViewConfig,
    context: Context,
    imageLoader: ImageLoader,
    warmQueue: BrowseCoverWarmQueue,
    focused: State<Int>,
    scroll: State<(() -> Int)?>,
    travelling: State<Boolean>,
) {
    // Cancels the jobs of the previous run, because new keys can make its cache keys or indices
    // stale. With an empty list the loop returns before collecting anything.
    warmQueue.cancelAll()
    if (games.isEmpty()) return

    // Zuletzt angekündigte Anker, um erneutes Warmen erst nach der Rearm-Distanz auszulösen.
    var lastAnnouncedPrimary: Int? = null
    var lastAnnouncedScroll: Int? = null
    // Tracked apart from lastAnnouncedPrimary because the ring uses its own ringRearmDistance and
    // is updated even when only a ring slice is warmed.
    var lastRingAnchor: Int? = null
    var lastPaneAnchor: Int? = null

    // The lambda runs inside a snapshot, so state read by the scroll lambda is tracked too.
    // snapshotFlow drops a value equal to the previous one.
    snapshotFlow {
        // Without a scroll provider, -1 goes both into the anchor resolution and into
        // anchors.scroll.
        val s = scroll.value?.invoke() ?: NO_LIST_SIZE
        BrowseAnchors(resolveBrowseAnchorIndex(focused.value, s), s, travelling.value)
    }.collect { anchors ->
        val window = config.window
        val lastIndex = games.lastIndex

        val ringWindow = resolveRingWarmWindow(anchors.primary, lastIndex, window)
        val paneWarmIndices = resolvePaneWarmIndices(anchors.primary, lastIndex, window)
        // A full re-announce is due when either the primary anchor or the scroll anchor has moved
        // past rearmDistance since the last full announce.
        val crossedRelease =
            shouldAnnounceWindow(lastAnnouncedPrimary, anchors.primary, window.rearmDistance) ||
                shouldAnnounceWindow(lastAnnouncedScroll, anchors.scroll, window.rearmDistance)
        val ringRearmed = shouldAnnounceWindow(lastRingAnchor, anchors.primary, window.ringRearmDistance)
        val sweepMode = resolveBrowseWarmScope(crossedRelease, ringRearmed, anchors.travelling)
        val warmPane = resolvePaneWarmStep(
            lastPaneAnchor,
            anchors.primary,
            window,
            config.warmsPane,
            anchors.travelling,
        )
        // Stored before the early return, so pane tracking advances even on emissions that warm
        // nothing.
        lastPaneAnchor = warmPane.paneAnchor
        val warmContain = warmPane.warming
        if (sweepMode == BrowseWarmScope.None && !warmContain) return@collect

        // Clears finished handles before new warms are added.
        warmQueue.sweepFinished()
        // Vorheriger Ring-Anker bestimmt die Laufrichtung für das Nah-Fenster.
        val previousRingAnchor = lastRingAnchor

        // Updated only when rearmed. previousRingAnchor was captured first, so the travel
        // direction compares the new anchor with the old ring anchor.
        if (ringRearmed) {
            lastRingAnchor = anchors.primary
        }

        // Pane requests are queued before any cover or logo of this emission.
        if (warmContain) {
            announcePane(
                indices = paneWarmIndices,
                screenshotIndices = resolvePaneScreenshotWarmIndices(
                    anchors.primary,
                    lastIndex,
                    window,
                    resolvePaneScreenshotSteps(PaneScreenshotWarmTuning.stepsOverride, window),
                ),
                games = games,
                config = config,
                context = context,
                imageLoader = imageLoader,
                warmQueue = warmQueue,
            )
        }
        // Pane-only emissions end here.
        if (sweepMode == BrowseWarmScope.None) return@collect
        // Ring-slice mode leaves lastAnnouncedPrimary and lastAnnouncedScroll untouched, so the
        // next full announce is still measured from the last full one.
        if (sweepMode == BrowseWarmScope.RingSliceOnly) {
            val nearCadenceWindow = nearCadenceWindow(anchors.primary, previousRingAnchor, lastIndex, window)
            // The retain span also covers the ring window and any pane indices warmed above, so
            // those entries belong to the span that is kept.
            warmQueue.retain(resolveWarmRetainSpan(nearCadenceWindow, ringWindow, if (warmContain) paneWarmIndices else emptyList()))
            announce(
                window = nearCadenceWindow,
                anchorIndex = anchors.primary,
                ringWindow = ringWindow,
                games = games,
                config = config,
                context = context,
                imageLoader = imageLoader,
                warmQueue = warmQueue,
            )
            return@collect
        }

        // Recorded only in full mode. They serve as the reference for crossedRelease.
        lastAnnouncedPrimary = anchors.primary
        lastAnnouncedScroll = anchors.scroll
        announceFullWindow(
            anchors = anchors,
            ringWindow = ringWindow,
            paneIndices = if (warmContain) paneWarmIndices else emptyList(),
            lastIndex = lastIndex,
            window = window,
            games = games,
            config = config,
            context = context,
            imageLoader = imageLoader,
            warmQueue = warmQueue,
        )
    }
}

/**
 * Feeds BrowseLoadProbe with the size and a grew flag. The first run reports grew = false because
 * last still holds -1. Example: 40 then 60 gives true. 60 again with only totalCount changed runs
 * the effect but gives false.
 */
@Composable
private fun ReportListSize(size: Int, totalCount: Int, view: String) {
    val last = remember { mutableIntStateOf(NO_LIST_SIZE) }
    LaunchedEffect(size, totalCount) {
        val grew = last.intValue != NO_LIST_SIZE && size > last.intValue
        last.intValue = size
        BrowseLoadProbe.onListSize(view, size, totalCount, grew)
    }
}

/**
 * Wärmt das Hauptfenster um den Primäranker und, falls vorhanden, das nachlaufende Scroll-Fenster.
 */
private fun announceFullWindow(
    anchors: BrowseAnchors,
    ringWindow: IntRange,
    paneIndices: List<Int>,
    lastIndex: Int,
    window: BrowsePrefetchWindowSpec,
    games: List<GameTile>,
    config: BrowseViewConfig,
    context: Context,
    imageLoader: ImageLoader,
    warmQueue: BrowseCoverWarmQueue,
) {
    val primaryWindow = resolveBrowseWindow(anchors.primary, lastIndex, window)
    val trailingWindow = resolveTrailingScrollWindow(
        anchors.primary,
        anchors.scroll,
        lastIndex,
        window,
    )
    // Retain runs before any new announce, over the primary window, the trailing window and the
    // pane indices.
    warmQueue.retain(resolveWarmRetainSpan(primaryWindow, trailingWindow, paneIndices))
    announce(
        window = primaryWindow,
        anchorIndex = anchors.primary,
        ringWindow = ringWindow,
        games = games,
        config = config,
        context = context,
        imageLoader = imageLoader,
        warmQueue = warmQueue,
    )
    // The trailing window passes IntRange.EMPTY (first 1, last 0), so no index passes the ring
    // check and no tile is attached to these cover requests.
    trailingWindow?.let {
        announce(
            window = it,
            anchorIndex = anchors.scroll,
            ringWindow = IntRange.EMPTY,
            games = games,
            config = config,
            context = context,
            imageLoader = imageLoader,
            warmQueue = warmQueue,
        )
    }
}

/**
 * The direction comes from the previous ring anchor to the current one. The travel window around
 * the anchor is then resolved in that direction.
 */
private fun nearCadenceWindow(
    anchorIndex: Int,
    previousAnchor: Int?,
    lastIndex: Int,
    window: BrowsePrefetchWindowSpec,
): IntRange = resolveBrowseTravelWindow(
    anchorIndex,
    lastIndex,
    browseTravelDirection(previousAnchor, anchorIndex),
    window,
)

private fun announcePane(
    indices: List<Int>,
    screenshotIndices: List<Int>,
    games: List<GameTile>,
    config: BrowseViewConfig,
    context: Context,
    imageLoader: ImageLoader,
    warmQueue: BrowseCoverWarmQueue,
) {
    // The plan pairs each active pane family with the pane indices or the screenshot indices.
    val plan = resolvePaneWarmPlan(
        PaneWarmFamily.activeIn(config),
        indices,
        screenshotIndices,
    )
    for (request in plan) {
        // Skips indices outside the list.
        val game = games.getOrNull(request.index) ?: continue
        val rawUri = request.family.uriOf(game)
        val decodeSize = request.family.decodeSizeIn(config)
        // Skips a family whose decode size is not configured or whose image URI is null or blank.
        if (rawUri.isNullOrBlank() || decodeSize == null) continue
        // The key combines URI and decode size, so the same image at two sizes gets two entries.
        val key = coverMemoryCacheKey(rawUri, decodeSize)
        warmQueue.warm(key, request.index) {
            imageLoader.enqueue(coverPrefetchRequest(context, rawUri, decodeSize)).asWarmHandle()
        }
    }
}

/**
 * Wärmt Cover und Logos des Fensters, vom Anker aus nach außen geordnet.
 */
private fun announce(
    window: IntRange,
    anchorIndex: Int,
    ringWindow: IntRange,
    games: List<GameTile>,
    config: BrowseViewConfig,
    context: Context,
    imageLoader: ImageLoader,
    warmQueue: BrowseCoverWarmQueue,
) {
    // Items are enqueued in order of distance from the anchor, closest first.
    for (index in orderWindowNearestFirst(window, anchorIndex)) {
        val game = games.getOrNull(index) ?: continue
        val uri = game.coverArtUri?.takeIf { it.isNotBlank() }
        if (uri != null) {
            val key = coverMemoryCacheKey(uri, config.coverDecodeSize)
            warmQueue.warm(key, index) {
                // Nur Einträge innerhalb des Ring-Fensters geben die Kachel an den Request weiter.
                imageLoader.enqueue(
                    coverPrefetchRequest(
                        context,
                        uri,
                        config.coverDecodeSize,
                        if (index <= ringWindow.last && ringWindow.first <= index) game else null,
                    ),
                ).asWarmHandle()
            }
        }
        // Logos are warmed only when a logo decode size is configured, and at that size rather
        // than the cover size.
        val logoDecode = config.logoDecodeSize
        val logoUri = game.logoUri?.takeIf { it.isNotBlank() }
        if (logoDecode != null && logoUri != null) {
            val key = coverMemoryCacheKey(logoUri, logoDecode)
            warmQueue.warm(key, index) {
                imageLoader.enqueue(coverPrefetchRequest(context, logoUri, logoDecode)).asWarmHandle()
            }
        }
    }
}

/**
 * Adapts a Coil Disposable to the queue's handle type.
 */
private fun Disposable.asWarmHandle(): BrowseWarmHandle = object : BrowseWarmHandle {
    // job.isCompleted is true once the request has succeeded, failed or been cancelled.
    override val isFinished: Boolean get() = job.isCompleted
    // dispose() cancels the Coil request.
    override fun cancel() = dispose()
}
