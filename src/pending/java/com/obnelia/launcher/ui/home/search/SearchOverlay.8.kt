/*
 * Renders a full-screen search overlay driven by the SearchState flow from SearchViewModel. The
 * text field writes every edit through setQuery, and the state's phase picks one body: idle,
 * loading, error, no-scanner or results. Results go into a LazyColumn inside LetterJumpHost; each
 * row reports focus back to the host and routes a pick by result kind to the caller's launch or
 * system callbacks. Game rows add a favorite heart that toggles through the view model and plays a
 * scale-and-sparkle animation drawn on a Canvas. The gamepad B button cancels from both the field
 * and the rows, and previews render single pieces with fixture data.
 */
package com.obnelia.launcher.ui.home.search

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.audio.SoundEvent
import kotlinx.coroutines.launch
import kotlin.math.PI

/**
 * Overlay search UI: a search field at the top, focused once the search activates,
 * and a list of results below. Result rows are clickable for every match kind
 * (system / game / app).
 */
@Composable
fun SearchOverlay(
    onCancel: () -> Unit,
    onLaunchGame: (romPath: String, systemId: String) -> Unit,
    onPickSystem: (systemId: String) -> Unit,
    onPickAppSystem: (systemId: String) -> Unit = onPickSystem,
    gamesServerPort: Int = 8080,
    viewModel: SearchViewModel = viewModel(),
) {
    // Remembered so the seed is read only once when the overlay enters composition, not on every
    // recomposition; a null seed falls back to an empty query in the initial state below.
    val startQuery = remember { SearchSession.consumeSeedQuery() }
    // The initial value already carries the seed text, so the first frame shows it in the field
    // before the flow emits its first state.
    val state = viewModel.observeState().collectAsStateWithLifecycle(
        initialValue = SearchState(query = startQuery ?: "")
    ).value

    // Keyed on the remembered seed, so this runs once per composition entry. It pushes the seed
    // through the same setQuery the field uses, so the view model handles it like typed text; null
    // and empty seeds are skipped and leave the view model untouched.
    LaunchedEffect(startQuery) {
        if (!startQuery.isNullOrEmpty()) {
            viewModel.setQuery(startQuery)
        }
    }

    // One requester shared with SearchInputField; the effect below uses it to move focus into that
    // field.
    val focusRequester = remember { FocusRequester() }
    // Keyed on activated, so the effect re-runs only when the flag flips; a flip to false does
    // nothing and leaves focus where it is.
    LaunchedEffect(state.activated) {
        // Focus the search field so the keyboard / D-pad immediately drive typing.
        if (state.activated) focusRequester.requestFocus()
    }

    // Theme colors are read once here and passed down, so every prompt, header and row draws from
    // the same palette values.
    val onSurface = MaterialTheme.colorScheme.onSurface
    val onSurfaceVariant = MaterialTheme.colorScheme.onSurfaceVariant
    val surface = MaterialTheme.colorScheme.surface
    val surfaceHigh = MaterialTheme.colorScheme.surfaceContainerHigh

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopCenter,
    ) {
        // The column is capped at 1100dp and centred by the TopCenter box, so on wide screens the
        // content stays in the middle rather than stretching edge to edge.
        Column(
            modifier = Modifier
                .padding(GlanceTheme.gutterX, dimensionResource(R.dimen.search_overlay_top_padding))
                .widthIn(max = 1100.dp)
                .fillMaxWidth()
                .onPreviewKeyEvent { keyEvent ->
                    // B key-down anywhere in the overlay, field or row, runs the full cancel.
                    if (keyEvent.key == Key(android.view.KeyEvent.KEYCODE_BUTTON_B) &&
                        keyEvent.type == KeyEventType.KeyDown
                    ) {
                        onSearchCanceled()
                        viewModel.reset()
                        onCancel()
                        true
                    } else false
                },
            verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.search_overlay_section_spacing)),
        ) {
            // Cancel runs three steps in a fixed order: onSearchCanceled, then viewModel.reset,
            // then the caller's onCancel last.
            SearchInputField(
                query = state.query,
                onQueryChange = viewModel::setQuery,
                onCancel = {
                    onSearchCanceled()
                    viewModel.reset()
                    onCancel()
                },
                focusRequester = focusRequester,
            )

            // The phase alone decides the body. SHOWING and EMPTY_AFTER_DEBOUNCE share
            // ResultsBody, which itself shows the empty-results message when the list is empty.
            when (state.phase) {
                SearchPhase.IDLE -> IdlePrompt(onSurfaceVariant)
                SearchPhase.SEARCHING -> LoadingPrompt(onSurfaceVariant)
                SearchPhase.ERROR -> ErrorPrompt(
                    onSurfaceVariant = onSurfaceVariant,
                    onSurface = onSurface,
                    onRetry = viewModel::retry,
                )
                SearchPhase.ERROR_NO_SCANNER -> NoScannerPrompt(onSurfaceVariant, onSurface)
                SearchPhase.SHOWING,
                SearchPhase.EMPTY_AFTER_DEBOUNCE -> ResultsBody(
                    state = state,
                    onPlay = { result ->
                        val rom = result.filePaths.firstOrNull() ?: return@ResultsBody
                        onLaunchGame(rom, result.systemId)
                    },
                    onPickRow = { result ->
                        when (result.kind) {
                            // A system pick passes only the system id; no file path is involved.
                            SearchResultKind.SYSTEM -> onPickSystem(result.systemId)
                            SearchResultKind.GAME -> {
                                // A game result with no file paths does nothing, because the
                                // return leaves the lambda before launching. Otherwise the first
                                // path is the ROM that gets launched.
                                val rom = result.filePaths.firstOrNull() ?: return@ResultsBody
                                onLaunchGame(rom, result.systemId)
                            }
                            // App shortcuts go to onPickAppSystem, which defaults to onPickSystem
                            // when the caller does not supply one.
                            SearchResultKind.APP_SHORTCUT -> onPickAppSystem(result.systemId)
                        }
                    },
                    onBeginLetterNav = viewModel::beginLetterNav,
                    onEndLetterNav = viewModel::endLetterNav,
                    onJumpToLetter = viewModel::jumpToLetter,
                    onToggleFavorite = viewModel::toggleFavorite,
                    gamesServerPort = gamesServerPort,
                    onSurfaceVariant = onSurfaceVariant,
                    surface = surface,
                    surfaceHigh = surfaceHigh,
                )
            }

            // Fixed trailing space below whichever body is shown.
            Spacer(Modifier.height(dimensionResource(R.dimen.search_overlay_bottom_spacer)))
        }
    }
}

/**
 * Single-line text field bound to the query. Every edit goes straight to onQueryChange, so what it
 * shows is always the state's query. The IME action button is set to Search.
 */
@Composable
private fun SearchInputField(
    query: String,
    onQueryChange: (String) -> Unit,
    onCancel: () -> Unit,
    focusRequester: FocusRequester,
) {
    val onSurfaceVariant = MaterialTheme.colorScheme.onSurfaceVariant
    OutlinedTextField(
        value = query,
        onValueChange = onQueryChange,
        modifier = Modifier
            .fillMaxWidth()
            .focusRequester(focusRequester)
            .onPreviewKeyEvent { keyEvent ->
                if (keyEvent.key == Key(android.view.KeyEvent.KEYCODE_BUTTON_B) &&
                    keyEvent.type == KeyEventType.KeyDown
                ) {
                    // Returning true consumes the B key-down before the text field sees it. Every
                    // other key, including the B key-up, returns false and reaches the field as
                    // usual.
                    onCancel()
                    true
                } else false
            },
        singleLine = true,
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        leadingIcon = {
            Icon(
                imageVector = Icons.Default.Search,
                contentDescription = stringResource(R.string.search_overlay_leading_icon_template),
                tint = onSurfaceVariant,
            )
        },
        placeholder = {
            Text(
                text = stringResource(R.string.search_overlay_placeholder),
                color = onSurfaceVariant,
            )
        },
    )
}

/**
 * Caption shown in the IDLE phase.
 */
@Composable
private fun IdlePrompt(onSurfaceVariant: Color) {
    CaptionText(
        text = stringResource(R.string.search_overlay_idle_prompt),
        color = onSurfaceVariant,
    )
}

/**
 * Spinner and caption centred together in a full-width row, 8dp apart.
 */
@Composable
private fun LoadingPrompt(onSurfaceVariant: Color) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(
            8.dp,
            androidx.compose.ui.Alignment.CenterHorizontally,
        ),
    ) {
        // The spinner size comes from a dimension resource, and a 2dp stroke keeps it light at
        // that size.
        CircularProgressIndicator(
            modifier = Modifier.size(dimensionResource(R.dimen.search_overlay_loading_spinner_size)),
            strokeWidth = 2.dp,
        )
        CaptionText(
            text = stringResource(R.string.search_overlay_loading),
            color = onSurfaceVariant,
        )
    }
}

/**
 * Error caption with a retry button below it; SearchOverlay wires onRetry to viewModel.retry.
 */
@Composable
private fun ErrorPrompt(
    onSurfaceVariant: Color,
    onSurface: Color,
    onRetry: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.search_overlay_section_spacing)),
    ) {
        CaptionText(
            text = stringResource(R.string.search_overlay_error_message),
            color = onSurfaceVariant,
        )
        // The button's only action is onRetry; any change of phase comes back through the state
        // flow.
        Button(onClick = onRetry) { Text(stringResource(R.string.search_overlay_retry_button)) }
    }
}

/**
 * Shown for ERROR_NO_SCANNER. Unlike ErrorPrompt it shows only a caption and offers no retry.
 */
@Composable
private fun NoScannerPrompt(
    onSurfaceVariant: Color,
    onSurface: Color,
) {
    CaptionText(
        text = stringResource(R.string.search_overlay_no_scanner_message),
        color = onSurfaceVariant,
    )
}

/**
 * Each preview wraps a piece in a full-size, surface-coloured box, so it renders against the same
 * background as the overlay.
 */
@Preview(name = "Search - Idle Prompt", widthDp = 640, heightDp = 200)
@Composable
private fun PreviewSearchIdlePrompt() {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface),
        contentAlignment = Alignment.Center,
    ) { IdlePrompt(onSurfaceVariant = MaterialTheme.colorScheme.onSurfaceVariant) }
}

/**
 * Same wrapper around the loading prompt, so the spinner and caption can be checked together.
 */
@Preview(name = "Search - Loading Prompt", widthDp = 640, heightDp = 200)
@Composable
private fun PreviewSearchLoadingPrompt() {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface),
        contentAlignment = Alignment.Center,
    ) { LoadingPrompt(onSurfaceVariant = MaterialTheme.colorScheme.onSurfaceVariant) }
}

/**
 * Game row preview with fixture data and a non-favorited heart.
 */
@Preview(name = "Search - Result Row (game, non-favorite)", widthDp = 1040, heightDp = 140)
@Composable
private fun PreviewSearchResultRowGame() {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface),
        contentAlignment = Alignment.Center,
    ) {
        // The row is called with no-op callbacks, so it renders without a view model.
        SearchResultRow(
            result = PreviewFixtures.searchResultGame(isFavorite = false),
            onPickRow = {},
            onFocus = {},
            genTimes = 1,
            isFavorite = false,
            onToggleFavorite = {},
            gamesServerPort = 0,
            surface = MaterialTheme.colorScheme.surface,
            surfaceHigh = MaterialTheme.colorScheme.surfaceContainerHigh,
            onSurfaceVariant = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * Body for the SHOWING and EMPTY_AFTER_DEBOUNCE phases: a result count header over a
 * letter-jumpable list.
 */
@Composable
private fun ResultsBody(
    state: SearchState,
    onPlay: (SearchResult) -> Unit,
    onPickRow: (SearchResult) -> Unit,
    onBeginLetterNav: (firstVisibleIndex: Int) -> Unit,
    onEndLetterNav: () -> Unit,
    onJumpToLetter: (targetIndex: Int) -> Unit,
    onToggleFavorite: (filePath: String) -> Unit,
    gamesServerPort: Int,
    onSurfaceVariant: Color,
    surface: Color,
    surfaceHigh: Color,
) {
    // An empty list shows the message formatted with the current query and returns early, so
    // neither the header nor the list is built.
    if (state.results.isEmpty()) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
            BodyText(
                text = stringResource(R.string.search_overlay_empty_message, state.query),
                color = onSurfaceVariant,
            )
        }
        return
    }

    Column(modifier = Modifier.fillMaxWidth()) {
        // The header counts every result in the state, not only the rows currently visible.
        SearchResultCountHeader(count = state.results.size, color = onSurfaceVariant)
        // LetterJumpHost receives the results and the three letter-nav callbacks, then hands
        // results, a list state and a per-row focus callback to the content lambda. The LazyColumn
        // scrolls with that same list state.
        LetterJumpHost(
            results = state.results,
            isJumping = state.isJumping,
            onBeginLetterNav = onBeginLetterNav,
            onEndLetterNav = onEndLetterNav,
            onJumpToLetter = onJumpToLetter,
        ) { results, listState, onFocus ->
            val generation = state.generation
            // Rows report focus to the letter-jump host.
            LazyColumn(
                state = listState,
                verticalArrangement = Arrangement.spacedBy(8.dp),
                // Bottom padding leaves room for the parked trigger button.
                contentPadding = PaddingValues(
                    top = dimensionResource(R.dimen.search_overlay_list_top_padding),
                    bottom = dimensionResource(R.dimen.list_bottom_padding) + GlanceTheme.triggerButtonSize + GlanceTheme.triggerButtonParkGap,
                    start = dimensionResource(R.dimen.list_bottom_padding),
                    end = dimensionResource(R.dimen.list_bottom_padding),
                ),
            ) {
                // Keys join kind, system id and first file path, so rows keep their identity and
                // remembered focus and animation state across result updates; entries with no
                // paths use an empty third part. LazyColumn requires these keys to be unique. A
                // row counts as favorite when favoritedPath is non-null, and a toggle on a row
                // with no file path does nothing.
                itemsIndexed(results, key = { _, item -> "${item.kind.name}:${item.systemId}:${item.filePaths.firstOrNull() ?: ""}" }) { _, result ->
                    SearchResultRow(
                        result = result,
                        onPickRow = onPickRow,
                        onFocus = { onFocus(result) },
                        genTimes = generation,
                        isFavorite = result.favoritedPath != null,
                        onToggleFavorite = {
                            val filePath = result.filePaths.firstOrNull() ?: return@SearchResultRow
                            onToggleFavorite(filePath)
                        },
                        gamesServerPort = gamesServerPort,
                        surface = surface,
                        surfaceHigh = surfaceHigh,
                        onSurfaceVariant = onSurfaceVariant,
                    )
                }
            }
        }
    }
}

/**
 * Section label showing the number of search results.
 */
@Composable
private fun SearchResultCountHeader(count: Int, color: Color) {
    // Left-aligned label carrying the result count.
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.CenterStart,
    ) {
        // Exactly 1 picks the singular string and any other count picks the plural; 0 never
        // arrives here because ResultsBody returns early on an empty list.
        val label = if (count == 1) {
            stringResource(R.string.search_overlay_result_count_singular, count)
        } else {
            stringResource(R.string.search_overlay_result_count_plural, count)
        }
        // The 28dp start inset equals the horizontal padding that rows apply to their list items.
        LeftEyebrow(
            text = label,
            color = color,
            startInset = 28.dp,
        )
    }
}

/**
 * Built once at top level and reused by every row's ListItem, so each row gets the same 28dp by
 * 24dp padding.
 */
private val SEARCH_OVERLAY_LIST_ITEM_MODIFIER: Modifier = Modifier.padding(
    horizontal = 28.dp,
    vertical = 24.dp,
)

/**
 * Single result row. The whole row is a clickable target — pressing OK / Enter / tapping
 * it activates `onPickRow`, which routes to the appropriate action per [SearchResult.kind].
 */
@Composable
private fun SearchResultRow(
    result: SearchResult,
    onPickRow: (SearchResult) -> Unit,
    onFocus: () -> Unit,
    genTimes: Int,
    isFavorite: Boolean,
    onToggleFavorite: () -> Unit,
    gamesServerPort: Int,
    surface: Color,
    surfaceHigh: Color,
    onSurfaceVariant: Color,
) {
    // A focused row switches to the higher surface tone.
    val focused = remember { mutableStateOf(false) }
    // focused tracks hasFocus, which is also true when focus is on a child of the card. onFocus
    // runs on each focus change that leaves the row holding focus.
    val onFocusState: (FocusState) -> Unit = { focusState ->
        focused.value = focusState.hasFocus
        if (focusState.hasFocus) onFocus()
    }
    // Focused and unfocused colours differ only in the container, surfaceHigh against surface, and
    // in the trailing icon colour; headline and supporting colours stay the same.
    val rowColors = if (focused.value) {
        ListItemDefaults.colors(
            containerColor = surfaceHigh,
            headlineColor = MaterialTheme.colorScheme.onSurface,
            supportingColor = onSurfaceVariant,
            trailingIconColor = MaterialTheme.colorScheme.onSurface,
        )
    } else {
        ListItemDefaults.colors(
            containerColor = surface,
            headlineColor = MaterialTheme.colorScheme.onSurface,
            supportingColor = onSurfaceVariant,
            trailingIconColor = onSurfaceVariant,
        )
    }
    // The card is transparent, so the ListItem's container colour is the row's visible background.
    // The test tag carries the result kind, such as search.row.GAME.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("search.row.${result.kind.name}")
            .focusable()
            .onFocusChanged { focusState -> onFocusState(focusState) }
            .onPreviewKeyEvent { keyEvent ->
                // B (KEYCODE_BUTTON_B) cancels search when focus is on a row.
                if (keyEvent.key == Key(android.view.KeyEvent.KEYCODE_BUTTON_B) &&
                    keyEvent.type == KeyEventType.KeyDown
                ) {
                    // Consuming the B key-down stops it reaching the row's children; this path
                    // calls onSearchCanceled alone.
                    onSearchCanceled()
                    true
                } else {
                    false
                }
            },
        colors = CardDefaults.cardColors(containerColor = androidx.compose.ui.graphics.Color.Transparent),
    ) {
        // The click passes the whole result to onPickRow. The indication is null, so there is no
        // ripple, and the focus colour change is the row's only visual feedback.
        ListItem(
            modifier = SEARCH_OVERLAY_LIST_ITEM_MODIFIER.clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
            ) { onPickRow(result) },
            colors = rowColors,
            headlineContent = { Text(text = result.title) },
            trailingContent = {
                if (result.kind == SearchResultKind.GAME) {
                    // Only GAME rows get a heart; system and app rows leave the trailing slot
                    // empty.
                    SearchFavoriteHeart(
                        isFavorite = isFavorite,
                        onClick = onToggleFavorite,
                    )
                }
            },
        )
    }
}

/**
 * System row preview; LocalGamesServerPort is provided as 0 around the row.
 */
@Preview(name = "Search - Result Row (system)", widthDp = 1040, heightDp = 140)
@Composable
private fun PreviewSearchResultRowSystem() {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface),
        contentAlignment = Alignment.Center,
    ) {
        // The provider covers only this row, so the port value does not leak into the rest of the
        // preview.
        androidx.compose.runtime.CompositionLocalProvider(LocalGamesServerPort provides 0) {
            SearchResultRow(
                result = PreviewFixtures.searchResultSystem(),
                onPickRow = {},
                onFocus = {},
                genTimes = 0,
                isFavorite = false,
                onToggleFavorite = {},
                gamesServerPort = 0,
                surface = MaterialTheme.colorScheme.surface,
                surfaceHigh = MaterialTheme.colorScheme.surfaceContainerHigh,
                onSurfaceVariant = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * Game row preview with the heart already favorited, so the filled accent icon can be checked.
 */
@Preview(name = "Search - Result Row (game favorited)", widthDp = 1040, heightDp = 140)
@Composable
private fun PreviewSearchResultRowGameActiveChip() {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface),
        contentAlignment = Alignment.Center,
    ) {
        // Same 0 port provider as the system row preview.
        androidx.compose.runtime.CompositionLocalProvider(LocalGamesServerPort provides 0) {
            SearchResultRow(
                result = PreviewFixtures.searchResultGame(isFavorite = true),
                onPickRow = {},
                onFocus = {},
                genTimes = 0,
                isFavorite = true,
                onToggleFavorite = {},
                gamesServerPort = 0,
                surface = MaterialTheme.colorScheme.surface,
                surfaceHigh = MaterialTheme.colorScheme.surfaceContainerHigh,
                onSurfaceVariant = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * No-scanner caption preview, using the same surface wrapper as the other prompts.
 */
@Preview(name = "Search - No Scanner Prompt", widthDp = 640, heightDp = 200)
@Composable
private fun PreviewSearchNoScannerPrompt() {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface),
        contentAlignment = Alignment.Center,
    ) {
        // Both colours are passed, matching the prompt's parameters.
        NoScannerPrompt(
            onSurfaceVariant = MaterialTheme.colorScheme.onSurfaceVariant,
            onSurface = MaterialTheme.colorScheme.onSurface,
        )
    }
}
