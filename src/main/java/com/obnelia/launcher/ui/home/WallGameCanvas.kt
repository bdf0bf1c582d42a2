/*
 * Renders the wall game surface, either as a slide canvas document or, when no document exists, as
 * the default wall game content. WallGameContent prefers an editor preview document over the
 * stored override. WallGameCanvas compiles the chosen document against the measured canvas size
 * into zones and places one clipped box per zone using fractional offsets and sizes. It reports
 * the root bounds of the whole canvas and of each zone to optional sinks taken from composition
 * locals. WallGameCanvasElement then picks a renderer by element kind, and a placeholder card
 * appears only in edit mode when there is nothing real to show.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp

import com.obnelia.launcher.R
import com.obnelia.launcher.managers.DualScreenManager
import com.obnelia.launcher.ui.designsystem.style.TextReadability
import com.obnelia.launcher.ui.designsystem.style.readable
import com.obnelia.launcher.ui.home.metadata.metadataValues
import com.obnelia.launcher.ui.home.slidelayout.LocalSlideBoundsSink
import com.obnelia.launcher.ui.home.slidelayout.LocalSlideLayoutEditorStore
import com.obnelia.launcher.ui.home.slidelayout.LocalSlideWidgetBoundsSink
import com.obnelia.launcher.ui.home.slidelayout.SlideAnchor
import com.obnelia.launcher.ui.home.slidelayout.SlideCanvasCompiler
import com.obnelia.launcher.ui.home.slidelayout.SlideCanvasDocument
import com.obnelia.launcher.ui.home.slidelayout.SlideElementKind
import com.obnelia.launcher.ui.home.slidelayout.SlideImageForegroundSizing
import com.obnelia.launcher.ui.home.slidelayout.SlideImageForegroundWidget
import com.obnelia.launcher.ui.home.slidelayout.SlideSurface
import com.obnelia.launcher.ui.home.slidelayout.SlideWidgetAddress
import com.obnelia.launcher.ui.home.slidelayout.elementKind
import com.obnelia.launcher.ui.home.slidelayout.labelRes
import com.obnelia.launcher.ui.home.slidelayout.rememberOverrideDocument
import com.obnelia.launcher.ui.home.slidelayout.rememberSlideCanvasMetrics
import com.obnelia.launcher.ui.home.slidelayout.slideLayoutPreview

/**
 * Background-canvas game view. An editor preview document takes precedence over the stored
 * override; when neither exists, the default wall game content is shown for the current game.
 */
@Composable
fun WallGameContent(
    info: DualScreenManager.GameInfo?,
    settings: WallGameSettings,
    onOpenAchievements: (DualScreenManager.GameInfo) -> Unit,
    contentInset: () -> Dp = { 0.dp },
    modifier: Modifier = Modifier,
) {
    val preview = slideLayoutPreview(SlideSurface.WallGame)
    val override = rememberOverrideDocument(SlideSurface.WallGame)
    // With neither a preview nor an override, default content is drawn only when a game is known.
    // With no game, nothing is drawn at all and the editor lookup below is skipped.
    val document = preview ?: override ?: run {
        if (info != null) {
            WallGameDefaultContent(info, settings, onOpenAchievements, contentInset, modifier)
        }
        // Because run is inline, this return leaves WallGameContent itself rather than just the
        // lambda, so no canvas is composed on this path.
        return
    }
    val editor = LocalSlideLayoutEditorStore.current
    WallGameCanvas(
        document = document,
        info = info,
        settings = settings,
        editing = editor.isEditing(SlideSurface.WallGame),
        onOpenAchievements = onOpenAchievements,
        modifier = modifier.fillMaxSize(),
    )
}

@Composable
private fun WallGameCanvas(
    document: SlideCanvasDocument,
    info: DualScreenManager.GameInfo?,
    settings: WallGameSettings,
    editing: Boolean,
    onOpenAchievements: (DualScreenManager.GameInfo) -> Unit,
    modifier: Modifier,
) {
    val sink = LocalSlideBoundsSink.current
    val widgetSink = LocalSlideWidgetBoundsSink.current
    // The canvas bounds are reported in root coordinates after each layout pass. A null sink
    // simply means nothing is reported.
    BoxWithConstraints(modifier = modifier.onGloballyPositioned { sink?.invoke(it.boundsInRoot()) }) {
        val metrics = rememberSlideCanvasMetrics(DpSize(maxWidth, maxHeight))
        // The compiled layout is cached on the document and the metrics. Metrics come from the
        // constraints, so a size change triggers a recompile.
        val layout = remember(document, metrics) { SlideCanvasCompiler.compile(document, metrics) }
        // Lets a GameLogo element fall back to title text only when the document has no separate
        // GameTitle element, which avoids showing the name twice.
        val hasGameTitle = document.elements.any { it.kind == SlideElementKind.GameTitle }
        layout.zones.forEachIndexed { zoneIndex, zone ->
            val element = zone.rows.first().items.first()
            // Zone geometry is stored as fractions of the canvas. For example, zone.left 0.25 on a
            // 400dp-wide canvas gives a 100dp x offset, and zone.width 0.5 gives a 200dp-wide box.
            Box(
                modifier = Modifier
                    .offset(maxWidth * zone.left, maxHeight * zone.top)
                    .size(width = maxWidth * zone.width, height = maxHeight * zone.height)
                    .onGloballyPositioned {
                        // Row and item indices are fixed at 0 because only that single item is
                        // rendered for each zone.
                        widgetSink?.invoke(SlideWidgetAddress(zoneIndex, 0, 0), it.boundsInRoot())
                    }
                    .clipToBounds(),
                contentAlignment = zone.align.gameAlignment(),
            ) {
                WallGameCanvasElement(element.elementKind, zone.align, info, settings, editing, hasGameTitle, onOpenAchievements)
            }
        }
    }
}

@Composable
private fun WallGameCanvasElement(
    kind: SlideElementKind,
    anchor: SlideAnchor,
    info: DualScreenManager.GameInfo?,
    settings: WallGameSettings,
    editing: Boolean,
    hasGameTitle: Boolean,
    onOpenAchievements: (DualScreenManager.GameInfo) -> Unit,
) {
    when (kind) {
        // Priority order: the logo image if there is a URI, then the title text when no GameTitle
        // element exists, then an edit-mode placeholder. Otherwise nothing is drawn.
        SlideElementKind.GameLogo -> when {
            info?.logoUri != null -> SlideImageForegroundWidget(
                info.logoUri,
                info.gameName,
                false,
                false,
                SlideImageForegroundSizing.MaxBounds,
                true,
                anchor.gameAlignment(),
                Modifier.fillMaxSize(),
            )
            // This branch is reached only when the logo URI is null, so the game name stands in
            // for the missing image.
            info != null && !hasGameTitle -> WallGameCanvasTitle(info.gameName, anchor)
            editing -> WallGameCanvasPlaceholder(kind)
        }
        SlideElementKind.GameTitle -> when {
            info != null -> WallGameCanvasTitle(info.gameName, anchor)
            editing -> WallGameCanvasPlaceholder(kind)
        }
        SlideElementKind.Achievements -> {
            // A missing game is treated the same as a hidden preview, so only the edit-mode
            // placeholder can appear.
            val preview = info?.raPreviewState ?: RaPreviewState.Hidden
            // A click handler is built only outside edit mode and when the game has both a romId
            // and a platformId. Otherwise null is passed to the strip.
            val onClick = info
                ?.takeUnless { editing || it.romId == null || it.platformId == null }
                ?.let { { onOpenAchievements(it) } }
            WallGameCanvasAchievements(preview, editing, onClick)
        }
        SlideElementKind.Details -> WallGameCanvasDetails(info, settings, editing)
        else -> Unit
    }
}

@Composable
private fun WallGameCanvasTitle(title: String, anchor: SlideAnchor) {
    Text(
        text = title,
        style = MaterialTheme.typography.headlineMedium.readable(TextReadability.Standard),
        color = MaterialTheme.colorScheme.onBackground,
        textAlign = when (anchor) {
            SlideAnchor.CenterStart -> TextAlign.Start
            SlideAnchor.CenterEnd -> TextAlign.End
            else -> TextAlign.Center
        },
        overflow = TextOverflow.Ellipsis,
        maxLines = GAME_TITLE_MAX_LINES,
    )
}

@Composable
private fun WallGameCanvasAchievements(
    preview: RaPreviewState,
    editing: Boolean,
    onClick: (() -> Unit)?,
) {
    // A ready preview fills the element's box, a pending one shows the loading strip, and a
    // hidden one leaves the box empty except for the editor placeholder.
    when (preview) {
        is RaPreviewState.Ready -> WallAchievementsPreviewStrip(preview.preview, onClick, Modifier.fillMaxSize())
        RaPreviewState.Pending -> WallAchievementsPendingStrip()
        // A hidden preview draws nothing outside edit mode, so the zone stays empty.
        RaPreviewState.Hidden -> if (editing) WallGameCanvasPlaceholder(SlideElementKind.Achievements)
    }
}

@Composable
private fun WallGameCanvasDetails(
    info: DualScreenManager.GameInfo?,
    settings: WallGameSettings,
    editing: Boolean,
) {
    // metadataValues is called only when info is non-null. A null result falls into the empty
    // branch below, just like a missing game.
    val metadata = info?.metadataValues()
    when {
        // The card is shown only when the metadata contains at least one of the fields the user
        // selected. Otherwise it behaves like the other elements: a placeholder while editing, and
        // nothing otherwise.
        info == null || metadata == null || !metadata.hasAny(settings.metadataFields) -> {
            if (editing) WallGameCanvasPlaceholder(SlideElementKind.Details)
        }
        else -> GameInformationCard(modifier = Modifier.fillMaxSize()) {
            // gameKey falls back to the game name when romId is null. The default panel style is
            // copied with its background removed, since the surrounding GameInformationCard
            // already provides one, and with fillHeight set so the panel spans the zone.
            GameMetadataPanel(
                gameKey = info.romId ?: info.gameName,
                values = metadata,
                fields = settings.metadataFields,
                style = GameMetadataPanelStyle.default().copy(
                    background = null,
                    fillHeight = true,
                ),
                modifier = Modifier
                    .fillMaxSize()
                    .padding(dimensionResource(R.dimen.wall_ra_strip_padding)),
            )
        }
    }
}

/**
 * Draws a card labelled with the element kind. For Details it adds a hint line under the label.
 * The card fills whatever box its caller gives it.
 */
@Composable
fun WallGameCanvasPlaceholder(kind: SlideElementKind) {
    GameInformationCard(modifier = Modifier.fillMaxSize()) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(dimensionResource(R.dimen.wall_ra_strip_padding)),
            contentAlignment = Alignment.Center,
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = stringResource(kind.labelRes),
                    style = MaterialTheme.typography.labelMedium,
                )
                if (kind == SlideElementKind.Details) {
                    Text(
                        text = stringResource(R.string.wall_game_layout_details_hint),
                        style = MaterialTheme.typography.labelSmall,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }
    }
}

/**
 * The mapping has no else branch, so adding a SlideAnchor value forces a new case here at compile
 * time. Zone boxes and logo images share this alignment.
 */
private fun SlideAnchor.gameAlignment(): Alignment = when (this) {
    SlideAnchor.CenterStart -> Alignment.CenterStart
    SlideAnchor.CenterEnd -> Alignment.CenterEnd
    SlideAnchor.TopCenter -> Alignment.TopCenter
    SlideAnchor.BottomCenter -> Alignment.BottomCenter
    SlideAnchor.Center -> Alignment.Center
}

/**
 * Titles longer than this many lines are cut off with an ellipsis.
 */
private const val GAME_TITLE_MAX_LINES = 3
