/*
 * Renders game cover art for the options screen: a single image or a placeholder at a given width
 * and aspect ratio, and a titled section holding a grid of selectable cover cards.
 * CoverSectionWithScrape places the scrape and gallery header and the CoverGrid inside
 * MediaSectionContainer, passing callbacks and focus requesters down unchanged. CoverGrid looks up
 * each MediaItem's GameMedia by id, and the media source decides whether the cover can be selected
 * and which chip it shows. A click opens a cover or toggles its selection, depending on
 * isSelecting, and focus changes are reported upward as cover ids through onItemFocused.
 */
package com.obnelia.launcher.ui.home.gameoptions

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp

import coil.compose.AsyncImage

import com.obnelia.launcher.R
import com.obnelia.launcher.data.entities.GameMedia
import com.obnelia.launcher.data.entities.MediaSource
import com.obnelia.launcher.ui.home.GamepadDropdownHostState

/**
 * Imagem da capa do jogo, com a proporção e a largura informadas.
 */
@Composable
fun GameCoverImage(uri: String, title: String, aspectRatio: Float, width: Dp) {
    // Width is fixed and the height follows from aspectRatio, so a width of 120.dp with a ratio of
    // 0.75 gives a box 160.dp tall. The translucent surfaceVariant background shows through
    // wherever the image does not cover the box.
    Box(
        modifier = Modifier
            .width(width)
            .aspectRatio(aspectRatio)
            .clip(MaterialTheme.shapes.medium)
            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.30f)),
        contentAlignment = Alignment.Center,
    ) {
        // ContentScale.Fit keeps the whole image visible, so an image whose ratio differs from
        // aspectRatio leaves bands of the box background on two sides.
        AsyncImage(
            model = uri,
            contentDescription = title,
            modifier = Modifier.fillMaxSize(),
            alignment = Alignment.Center,
            contentScale = ContentScale.Fit,
        )
    }
}

/**
 * Placeholder exibido quando não há imagem de capa.
 */
@Composable
fun NoImagePlaceholder(aspectRatio: Float, width: Dp) {
    // Uses the same width, aspectRatio and clip shape as GameCoverImage, so the placeholder takes
    // up the same footprint as a loaded cover.
    Box(
        modifier = Modifier
            .width(width)
            .aspectRatio(aspectRatio)
            .clip(MaterialTheme.shapes.medium)
            .background(MaterialTheme.colorScheme.surfaceVariant),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = stringResource(R.string.game_options_no_image_scraped),
            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.70f),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * Seção de capas com a ação de scrape no cabeçalho.
 */
@Composable
fun CoverSectionWithScrape(
    title: String,
    covers: List<MediaItem>,
    aspectRatio: Float,
    isSelecting: Boolean,
    selectedIds: Set<String>,
    onCoverClick: (String) -> Unit,
    onToggleSelection: (String) -> Unit,
    onScrape: () -> Unit,
    onSelectFromGallery: () -> Unit,
    isScraping: Boolean,
    canScrape: Boolean,
    state: GamepadDropdownHostState? = null,
    onFocusChange: (Boolean) -> Unit = {},
    allCoversData: List<GameMedia>,
    focusRequesters: Map<String, FocusRequester> = emptyMap(),
    onItemFocused: (String) -> Unit = {},
    requester: FocusRequester? = null,
    onRequestFocus: () -> Unit = {},
    columns: Int = 3
) {
    // The scrape action appears only when scraping is allowed and neither a scrape nor a selection
    // is in progress. For example, canScrape true with isScraping true gives false. isScraping is
    // also passed to the header on its own.
    val showScrape = canScrape && !isScraping && !isSelecting
    // The header gets the single requester and dropdown state, while the grid gets the per-cover
    // requesters keyed by cover id.
    MediaSectionContainer(
        title = title,
        titleStyle = MaterialTheme.typography.labelMedium,
        headerTrailing = {
            CoverSectionWithScrapeHeader(
                onSelectFromGallery = onSelectFromGallery,
                onScrape = onScrape,
                showScrape = showScrape,
                isScraping = isScraping,
                state = state,
                onFocusChange = onFocusChange,
                requester = requester,
                onRequestFocus = onRequestFocus,
            )
        },
        content = {
            CoverGrid(
                covers = covers,
                aspectRatio = aspectRatio,
                isSelecting = isSelecting,
                selectedIds = selectedIds,
                onCoverClick = onCoverClick,
                onToggleSelection = onToggleSelection,
                allCoversData = allCoversData,
                focusRequesters = focusRequesters,
                onItemFocused = onItemFocused,
                columns = columns
            )
        },
    )
}

/**
 * Grade de capas dividida em linhas de [columns] itens.
 */
@Composable
fun CoverGrid(
    covers: List<MediaItem>,
    aspectRatio: Float,
    isSelecting: Boolean,
    selectedIds: Set<String>,
    onCoverClick: (String) -> Unit,
    onToggleSelection: (String) -> Unit,
    allCoversData: List<GameMedia>,
    modifier: Modifier = Modifier,
    focusRequesters: Map<String, FocusRequester> = emptyMap(),
    onItemFocused: (String) -> Unit = {},
    columns: Int = 3
) {
    // The lookup map is rebuilt only when allCoversData changes. If two GameMedia entries share an
    // id, associateBy keeps the last one.
    val mediaById = remember(allCoversData) { allCoversData.associateBy { it.id } }
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.spacing_small)),
    ) {
        // chunked splits the list into rows, so 7 covers with 3 columns give rows of 3, 3 and 1. A
        // columns value of zero or less makes chunked throw.
        covers.chunked(columns).forEach { rowCovers ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.spacing_small)),
            ) {
                // key(cover.id) ties each cell's remembered focus flag to its cover id, so the
                // flag follows the cover when the list is reordered.
                rowCovers.forEach { cover ->
                    key(cover.id) {
                        // A cover with no matching GameMedia gets null here. It then counts as not
                        // external and not selectable, and it shows no source chip.
                        val media = mediaById[cover.id]
                        val isSelected = selectedIds.contains(cover.id)
                        val isExternal = media?.source == MediaSource.EXTERNAL_FOLDER
                        // Only scraped or user files can be selected; external folder media never can.
                        val canSelect = !isExternal &&
                            (media?.source == MediaSource.SCRAPED || media?.source == MediaSource.USER_FILE)
                        // True while the card or any of its children holds focus. It drives the
                        // border and the LaunchedEffect below.
                        var isFocused by remember { mutableStateOf(false) }
                        val requester = focusRequesters[cover.id]

                        // Restarts when focus or the id changes, and reports only on a gain of
                        // focus. onFocusChanged also calls onItemFocused, so one gain of focus can
                        // report the same id twice.
                        LaunchedEffect(cover.id, isFocused) {
                            if (isFocused) {
                                onItemFocused(cover.id)
                            }
                        }

                        // weight(1f) gives each cell an equal share of the row width, and heightIn
                        // caps how tall a cell may grow.
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .heightIn(max = dimensionResource(R.dimen.game_options_cover_grid_item_max_height))
                                .then(
                                    if (isFocused) {
                                        // The focus border is drawn on the outer Box, around the
                                        // card and its badges.
                                        Modifier.border(
                                            dimensionResource(R.dimen.game_options_border_width_thick),
                                            MaterialTheme.colorScheme.primary,
                                            MaterialTheme.shapes.small,
                                        )
                                    } else {
                                        Modifier
                                    }
                                ),
                        ) {
                            ElevatedCard(
                                onClick = {
                                    if (isSelecting) {
                                        // In selection mode, a cover that cannot be selected
                                        // ignores the click and does not open either.
                                        if (canSelect) {
                                            onToggleSelection(cover.id)
                                        }
                                    } else {
                                        // Outside selection mode, every cover opens on click
                                        // whatever its source.
                                        onCoverClick(cover.id)
                                    }
                                },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .aspectRatio(aspectRatio, matchHeightConstraintsFirst = true)
                                    .then(if (requester != null) Modifier.focusRequester(requester) else Modifier)
                                    .onFocusChanged { focusState ->
                                        isFocused = focusState.hasFocus
                                        // Reports at once when focus arrives, alongside the state
                                        // update that also triggers the LaunchedEffect.
                                        if (focusState.hasFocus) {
                                            onItemFocused(cover.id)
                                        }
                                    },
                                shape = MaterialTheme.shapes.small,
                                colors = CardDefaults.cardColors(
                                    containerColor = MaterialTheme.colorScheme.surfaceContainerHighest,
                                ),
                                elevation = CardDefaults.cardElevation(
                                    defaultElevation = dimensionResource(R.dimen.game_options_card_elevation_default),
                                ),
                            ) {
                                CoverGridCellContent(
                                    cover = cover,
                                    coverData = media,
                                    isEditMode = isSelecting,
                                    isExternal = isExternal,
                                    isSelected = isSelected,
                                )
                            }

                            // The active badge shows only outside selection mode and sits at the
                            // top-start corner, so it never overlaps the selection badge at
                            // top-end.
                            if (!isSelecting && cover.isActive) {
                                FavoriteBadge(
                                    stringResource(R.string.game_options_cover_active),
                                    Modifier.align(Alignment.TopStart),
                                )
                            }

                            // The selection badge shows only for selectable covers, and tapping it
                            // toggles the same id as clicking the card.
                            if (isSelecting && canSelect) {
                                SelectionBadge(
                                    isSelected,
                                    true,
                                    stringResource(R.string.game_options_hint_select),
                                    Modifier.align(Alignment.TopEnd),
                                    { onToggleSelection(cover.id) },
                                )
                            }

                            // The chip's label comes from mediaSourceLabel, and isExternal is
                            // passed so external-folder media can be marked differently.
                            media?.source?.let { source ->
                                SourceChip(
                                    mediaSourceLabel(source),
                                    isExternal,
                                    Modifier.align(Alignment.BottomEnd),
                                )
                            }
                        }
                    }
                }
                // Fill the last row so every cell keeps the same width.
                repeat(columns - rowCovers.size) {
                    // Each spacer takes one weighted slot. With 7 covers and 3 columns, the last
                    // row holds one cover and two spacers, so that cover keeps one third of the
                    // width instead of stretching across the row.
                    Spacer(Modifier.weight(1f))
                }
            }
        }
    }
}
