/*
 * Shows a gamepad overlay where the user picks which categories of a selected theme to apply, then
 * confirms. ThemeApplySheet sizes the overlay window and derives each card's content width with
 * applyCardContentWidthDp. ApplyCardGrid turns the sheet state into card models, lays them out
 * three per row, and picks a shared media height with applyCardMediaHeightDp so up to two rows fit
 * before the grid scrolls. Each card shows either a gear tile or a fanned deck of sample images
 * scaled by applyDeckSpanDp and applyDeckScale, with a title and an optional coverage line.
 * Toggles and the apply action are passed back through callbacks, and the sheet keeps only local
 * focus state and a one-shot apply guard.
 */
package com.obnelia.launcher.ui.home.settings.sections

import android.graphics.Bitmap
import android.view.KeyEvent
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.size.Precision
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.domain.theme.SettingsGroup
import com.obnelia.launcher.domain.theme.ThemeComponentType
import com.obnelia.launcher.ui.components.ControllerPromptContent
import com.obnelia.launcher.ui.components.cancelControllerPrompt
import com.obnelia.launcher.ui.components.controllerPromptFor
import com.obnelia.launcher.ui.home.viewmodels.ThemeHubViewModel
import com.obnelia.launcher.ui.modifiers.SettingsControlFocusStyle
import com.obnelia.launcher.ui.modifiers.gamepadScroll
import com.obnelia.launcher.ui.modifiers.settingsInteractiveFocus
import com.obnelia.launcher.ui.overlay.GamepadOverlayShell
import com.obnelia.launcher.ui.overlay.OverlayAnimation
import com.obnelia.launcher.ui.overlay.OverlaySizePolicy
import com.obnelia.launcher.ui.overlay.OverlayWindowPreset
import com.obnelia.launcher.ui.overlay.rememberOverlayWindowSize
import kotlin.math.cos
import kotlin.math.sin

/** Lines the coverage sublabel under a card's title may wrap to. */
private const val APPLY_CARD_COVERAGE_LINES = 2

/** Rotation step between neighbouring tiles of a card's sample deck. */
private const val APPLY_DECK_FAN_DEGREES = 7f

/** Category cards per grid row. */
private const val APPLY_GRID_COLUMNS = 3

/** Rows the card media is sized to fit inside the visible grid height. */
private const val APPLY_GRID_FIT_ROWS = 2

/** Alpha of the coverage sublabel under a card's title. */
private const val APPLY_SHEET_SUBLABEL_ALPHA = 0.72f

/**
 * Width available to a card's content: the dialog width minus its padding and the grid
 * spacing, split over [columns], minus the card's own padding. Never negative.
 */
fun applyCardContentWidthDp(
    dialogWidthDp: Float,
    dialogPaddingDp: Float,
    spacingDp: Float,
    cardPaddingDp: Float,
    columns: Int,
): Float {
    // With zero or negative columns there is nothing to split, so this returns 0 instead of
    // dividing by zero.
    if (columns <= 0) return 0f
    // The total horizontal padding and the spacing between columns are removed before splitting.
    // Example: dialog 600, padding 24, spacing 12, 3 columns, card padding 8 gives (600 − 48 − 24)
    // / 3 = 176, minus 16 = 160. A result below zero becomes 0.
    return ((dialogWidthDp - 2 * dialogPaddingDp - (columns - 1) * spacingDp) / columns -
        2 * cardPaddingDp).coerceAtLeast(0f)
}

/**
 * Width of the fanned sample deck at scale 1: the outermost rotated tile's bounding box plus
 * the fan offsets of the remaining tiles.
 */
fun applyDeckSpanDp(tileDp: Float, fanOffsetDp: Float, sampleCount: Int, fanDegrees: Float): Float {
    // This is the number of gaps between tiles. It is 0 for zero or one sample, so a lone tile
    // gets no rotation and no offset.
    val offsets = (sampleCount - 1).coerceAtLeast(0).toFloat()
    // The outermost tile is rotated by half the total fan. With 3 samples, offsets = 2, so it
    // turns 2 / 2 × 7 = 7 degrees.
    val radians = Math.toRadians((offsets / 2f * fanDegrees).toDouble())
    // A square of side t rotated by θ has a bounding width of t(cos θ + sin θ). Example: tile 64,
    // 3 samples, fan offset 10, 7° gives 64 × (0.9925 + 0.1219) ≈ 71.3, plus 2 × 10 = 91.3.
    return tileDp * (cos(radians) + sin(radians)).toFloat() + offsets * fanOffsetDp
}

/**
 * Scale that fits a deck of [spanDp] into [availableWidthDp], never above 1. Falls back to 1
 * when either size is not positive.
 */
fun applyDeckScale(availableWidthDp: Float, spanDp: Float): Float =
    if (availableWidthDp <= 0f || spanDp <= 0f) 1f else (availableWidthDp / spanDp).coerceAtMost(1f)

/**
 * The theme apply sheet as a gamepad overlay: a centered card holding a grid of the categories
 * the selected theme can apply, each toggleable, plus the apply action.
 */
@Composable
fun ThemeApplySheet(
    sheet: ThemeHubViewModel.ApplySheetState,
    onToggleAppearance: (ThemeComponentType) -> Unit,
    onToggleSettings: (SettingsGroup) -> Unit,
    onToggleOverlays: () -> Unit,
    onApply: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The sound manager is read once here and passed to every card and to the apply button, so
    // they all play the same selection sound.
    val soundManager = LocalSoundManager.current
    // Same window size as the quick-options overlay.
    val windowSize = rememberOverlayWindowSize(OverlaySizePolicy.spec(OverlayWindowPreset.QuickOptions))
    // This width sizes the overlay and is also the dialog width used in the card-width math.
    // Changing one without the other would make the card decks fit the wrong width.
    val cardWidth = windowSize.width
    val maxHeight = windowSize.height
    // The same requester is given to the shell as its default focus target and attached to the
    // first card of the grid.
    val firstCardFocus = remember { FocusRequester() }
    val applyPrompt = controllerPromptFor(KeyEvent.KEYCODE_BUTTON_X)
    val cancelPrompt = cancelControllerPrompt()
    // The apply lambda below is built during composition. Reading through this state makes it call
    // the latest onApply, not the one captured first.
    val currentOnApply by rememberUpdatedState(onApply)
    // This flag only drives the button's focus border. It is set from the button's onFocusChanged
    // callback.
    var applyFocused by remember { mutableStateOf(false) }
    // Once set, this flag is never cleared here. It disables the button and blocks further apply
    // calls for as long as this composition keeps the state.
    var applyRequested by remember { mutableStateOf(false) }

    // The shell receives onDismiss and the default focus requester. The window width and max
    // height are applied through the modifier, with widthFraction 1 so the shell does not shrink
    // it further.
    GamepadOverlayShell(
        onDismiss = onDismiss,
        defaultFocusRequester = firstCardFocus,
        animation = OverlayAnimation.CenterScale(),
        modifier = Modifier.width(cardWidth).heightIn(max = maxHeight),
        widthFraction = 1f,
        cornerRadius = dimensionResource(R.dimen.app_drawer_dialog_corner_radius),
        tonalElevation = dimensionResource(R.dimen.app_drawer_dialog_tonal_elevation),
    ) {
        // These three dimensions must match the padding and spacing actually used in the layout
        // below. They are read from the same resources that applyCardContentWidthDp is fed from.
        val spacing = dimensionResource(R.dimen.theme_apply_row_spacing)
        val dialogPadding = dimensionResource(R.dimen.app_drawer_dialog_padding)
        val cardPadding = dimensionResource(R.dimen.theme_apply_card_padding)
        // Guarded so a repeated press can't start the apply twice.
        val apply = {
            if (!applyRequested) {
                // The flag is set before the callback runs, so a second press that arrives while
                // onApply is running is ignored.
                applyRequested = true
                currentOnApply()
            }
        }
        // The dialog padding here is the same value subtracted twice in applyCardContentWidthDp.
        Column(
            modifier = Modifier.fillMaxWidth().padding(dialogPadding),
            verticalArrangement = Arrangement.spacedBy(spacing),
        ) {
            Text(
                text = stringResource(R.string.theme_apply_title),
                style = MaterialTheme.typography.titleLarge,
                color = MaterialTheme.colorScheme.onSurface,
            )
            // Weight with fill = false lets the grid shrink to its content, and caps it at the
            // space left after the title and the button row. Taller content scrolls inside the
            // grid instead of pushing the button out of the window.
            ApplyCardGrid(
                sheet = sheet,
                soundManager = soundManager,
                cardContentWidthDp = applyCardContentWidthDp(
                    dialogWidthDp = cardWidth.value,
                    dialogPaddingDp = dialogPadding.value,
                    spacingDp = spacing.value,
                    cardPaddingDp = cardPadding.value,
                    columns = APPLY_GRID_COLUMNS,
                ),
                firstCardFocus = firstCardFocus,
                onToggleAppearance = onToggleAppearance,
                onToggleSettings = onToggleSettings,
                onToggleOverlays = onToggleOverlays,
                modifier = Modifier.weight(1f, fill = false),
            )
            // The cancel prompt and the apply button are packed at the end of the row.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(spacing, Alignment.End),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // This shows the cancel controller prompt as a label beside the apply button.
                ControllerPromptContent(prompt = cancelPrompt)
                // A click plays the selection sound before going through the guarded apply. Once
                // applyRequested is true, enabled = false stops further clicks.
                Button(
                    onClick = {
                        soundManager.playSelectionSound()
                        apply()
                    },
                    enabled = !applyRequested,
                    modifier = Modifier.onFocusChanged { applyFocused = it.isFocused },
                    border = if (applyFocused) {
                        // A focused button gets an onPrimary border at the card's selected-border
                        // width. Otherwise it has none.
                        BorderStroke(
                            dimensionResource(R.dimen.theme_apply_card_selected_border),
                            MaterialTheme.colorScheme.onPrimary,
                        )
                    } else {
                        null
                    },
                ) {
                    ControllerPromptContent(prompt = applyPrompt)
                    Text(stringResource(R.string.theme_apply_confirm))
                }
            }
        }
    }
}

/**
 * Grid of category cards: appearance rows first, then the theme's settings groups in enum
 * order, then overlays. The first card takes [firstCardFocus].
 */
@Composable
internal fun ApplyCardGrid(
    sheet: ThemeHubViewModel.ApplySheetState,
    soundManager: SoundManager,
    cardContentWidthDp: Float,
    firstCardFocus: FocusRequester,
    onToggleAppearance: (ThemeComponentType) -> Unit,
    onToggleSettings: (SettingsGroup) -> Unit,
    onToggleOverlays: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Card order is fixed: appearance rows in the order given, then settings groups, then
    // overlays.
    val cards = buildList<ApplyCardModel> {
        sheet.appearanceRows.forEach { add(ApplyCardModel.Appearance(it)) }
        // Groups follow SettingsGroup declaration order and keep only those in
        // sheet.settingsGroups, so that collection's order does not matter. Each group's checked
        // flag is membership in checkedSettingsGroups.
        SettingsGroup.entries.filter { it in sheet.settingsGroups }.forEach { group ->
            add(ApplyCardModel.Settings(group, group in sheet.checkedSettingsGroups))
        }
        // The overlays card exists only when the sheet reports overlays. It carries its checked
        // state, platform count and sample URIs.
        if (sheet.hasOverlays) {
            add(ApplyCardModel.Overlays(sheet.overlaysChecked, sheet.overlayPlatformCount, sheet.overlaySampleUris))
        }
    }
    // The scroll state is remembered, so the scroll position survives recomposition.
    val scrollState = rememberScrollState()
    val spacing = dimensionResource(R.dimen.theme_apply_row_spacing)
    // This clearance is added as vertical padding inside the scrolling column and subtracted twice
    // from the available height. This leaves room above the first row and below the last row.
    val clearance = dimensionResource(R.dimen.theme_apply_focus_ring_clearance)
    // Example: 7 cards become rows of 3, 3 and 1.
    val rows = cards.chunked(APPLY_GRID_COLUMNS)
    // BoxWithConstraints supplies the maxHeight the grid may use, which bounds the media height.
    BoxWithConstraints(modifier.fillMaxWidth()) {
        val density = LocalDensity.current
        // Everything in a card besides its media: padding, gaps, title and coverage lines.
        val chrome = with(density) {
            dimensionResource(R.dimen.theme_apply_card_padding) * 2 +
                dimensionResource(R.dimen.theme_apply_card_media_gap) * 2 +
                MaterialTheme.typography.bodyMedium.lineHeight.toDp() +
                MaterialTheme.typography.labelSmall.lineHeight.toDp() * APPLY_CARD_COVERAGE_LINES
        }
        // Example: max height 420, clearance 10, spacing 12, chrome 90, default 120, min 48. With
        // 3 rows, the available height is 400 and only 2 rows are fitted: (400 − 12) / 2 − 90 =
        // 104.
        val mediaHeightDp = applyCardMediaHeightDp(
            availableHeightDp = (maxHeight - clearance * 2).value,
            rows = rows.size,
            spacingDp = spacing.value,
            chromeDp = chrome.value,
            defaultMediaDp = dimensionResource(R.dimen.theme_apply_card_media_height).value,
            minMediaDp = dimensionResource(R.dimen.theme_apply_card_media_min_height).value,
        )
        // Both verticalScroll and gamepadScroll drive the same state, so touch and controller
        // scrolling stay in step.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(scrollState)
                .gamepadScroll(scrollState)
                .padding(vertical = clearance),
            verticalArrangement = Arrangement.spacedBy(spacing),
        ) {
            rows.forEachIndexed { rowIndex, row ->
                Row(horizontalArrangement = Arrangement.spacedBy(spacing)) {
                    row.forEachIndexed { columnIndex, card ->
                        val isFirst = rowIndex == 0 && columnIndex == 0
                        // Each card takes weight 1 in its row, so in a full row the three cards
                        // share the width equally.
                        ApplyCategoryCard(
                            card = card,
                            soundManager = soundManager,
                            cardContentWidthDp = cardContentWidthDp,
                            mediaHeightDp = mediaHeightDp,
                            modifier = Modifier
                                .weight(1f)
                                .then(if (isFirst) Modifier.focusRequester(firstCardFocus) else Modifier),
                            onClick = {
                                when (card) {
                                    is ApplyCardModel.Appearance -> onToggleAppearance(card.row.type)
                                    is ApplyCardModel.Settings -> onToggleSettings(card.group)
                                    is ApplyCardModel.Overlays -> onToggleOverlays()
                                }
                            },
                        )
                    }
                    // Pad a short last row so its cards keep the full-row width.
                    repeat(APPLY_GRID_COLUMNS - row.size) {
                        // Example: the last row of 7 cards holds one card and two weighted
                        // spacers, so that card stays one third wide like the others.
                        Spacer(Modifier.weight(1f))
                    }
                }
            }
        }
    }
}

/**
 * Media height that lets up to [APPLY_GRID_FIT_ROWS] rows fit into [availableHeightDp], kept
 * between [minMediaDp] and [defaultMediaDp]. A single row keeps the default.
 */
fun applyCardMediaHeightDp(
    availableHeightDp: Float,
    rows: Int,
    spacingDp: Float,
    chromeDp: Float,
    defaultMediaDp: Float,
    minMediaDp: Float,
): Float {
    // Zero or one row keeps the default media height without measuring.
    if (rows <= 1) return defaultMediaDp
    // Only up to two rows are fitted into the height. Further rows are reached by scrolling.
    val fitRows = rows.coerceAtMost(APPLY_GRID_FIT_ROWS)
    // Example: available 400, spacing 12, 2 rows, chrome 90 gives (400 − 12) / 2 − 90 = 104, which
    // is kept because it lies between min and default. coerceIn throws IllegalArgumentException if
    // minMediaDp is greater than defaultMediaDp.
    return ((availableHeightDp - spacingDp * (fitRows - 1)) / fitRows - chromeDp)
        .coerceIn(minMediaDp, defaultMediaDp)
}

/**
 * Draws one toggleable card: the media with a check badge when selected, an icon and title row,
 * and an optional coverage line.
 */
@Composable
private fun ApplyCategoryCard(
    card: ApplyCardModel,
    soundManager: SoundManager,
    cardContentWidthDp: Float,
    mediaHeightDp: Float,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // Each card variant stores its checked flag in a different place. This picks the flag used for
    // the border and the badge.
    val checked = when (card) {
        is ApplyCardModel.Appearance -> card.row.checked
        is ApplyCardModel.Settings -> card.checked
        is ApplyCardModel.Overlays -> card.checked
    }
    val shape = RoundedCornerShape(dimensionResource(R.dimen.overlay_picker_card_corner_radius))
    val selectedBorder = dimensionResource(R.dimen.theme_apply_card_selected_border)
    val unselectedBorder = dimensionResource(R.dimen.theme_apply_card_unselected_border)
    // A checked card gets the primary color and the selected border width. An unchecked card gets
    // outlineVariant and the unselected width.
    val borderColor = if (checked) {
        MaterialTheme.colorScheme.primary
    } else {
        MaterialTheme.colorScheme.outlineVariant
    }
    // The focus modifier comes before clip, so whatever it draws is not cut by the card shape. The
    // padding comes last, so it sits inside the border and the click area.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .settingsInteractiveFocus(
                soundManager,
                shape = shape,
                focusStyle = SettingsControlFocusStyle.Detached,
            )
            .clip(shape)
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .border(BorderStroke(if (checked) selectedBorder else unselectedBorder, borderColor), shape)
            .clickable {
                // The sound plays before the toggle callback on every click.
                soundManager.playSelectionSound()
                onClick()
            }
            .padding(dimensionResource(R.dimen.theme_apply_card_padding)),
        verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.theme_apply_card_media_gap)),
    ) {
        // The badge is stacked over the media in the same box, pinned to the top-end corner.
        Box(Modifier.fillMaxWidth()) {
            ApplyCardMedia(card, cardContentWidthDp, mediaHeightDp)
            if (checked) {
                ApplyCheckBadge(Modifier.align(Alignment.TopEnd))
            }
        }
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.theme_component_label_icon_gap)),
        ) {
            // The icon comes from the card's detail kind, so appearance cards share icons with the
            // detail views.
            Icon(
                imageVector = applyCardKind(card).categoryIcon(),
                contentDescription = null,
                modifier = Modifier.size(dimensionResource(R.dimen.theme_component_label_icon_size)),
                tint = MaterialTheme.colorScheme.onSurface,
            )
            // The title is limited to one line and ellipsized, which matches the single bodyMedium
            // line counted in the grid's chrome.
            Text(
                text = stringResource(applyCardTitleRes(card)),
                color = MaterialTheme.colorScheme.onSurface,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // Cards with no coverage text skip this line. The grid still reserves two labelSmall lines
        // for it.
        applyCardCoverageLabel(card)?.let { label ->
            Text(
                text = label,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = APPLY_SHEET_SUBLABEL_ALPHA),
                overflow = TextOverflow.Ellipsis,
                maxLines = APPLY_CARD_COVERAGE_LINES,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

/**
 * The media area is a fixed-height box shared by all cards in the grid. Its content is centered.
 */
@Composable
private fun ApplyCardMedia(card: ApplyCardModel, cardContentWidthDp: Float, mediaHeightDp: Float) {
    val mediaHeight = mediaHeightDp.dp
    Box(
        modifier = Modifier.fillMaxWidth().height(mediaHeight),
        contentAlignment = Alignment.Center,
    ) {
        // The gear tile is capped at the media height, so a shrunken media area never crops it.
        when (card) {
            is ApplyCardModel.Settings -> Box(
                modifier = Modifier
                    .size(dimensionResource(R.dimen.theme_apply_card_gear_tile).coerceAtMost(mediaHeight))
                    .clip(RoundedCornerShape(dimensionResource(R.dimen.theme_customize_thumb_corner)))
                    .background(MaterialTheme.colorScheme.surfaceVariant),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Filled.Settings,
                    contentDescription = null,
                    modifier = Modifier.size(dimensionResource(R.dimen.theme_apply_card_gear_icon)),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            is ApplyCardModel.Appearance -> ApplySampleDeck(
                sampleUris = card.row.sampleUris,
                type = card.row.type,
                availableWidthDp = cardContentWidthDp,
                mediaHeightDp = mediaHeightDp,
            )
            is ApplyCardModel.Overlays -> ApplySampleDeck(
                sampleUris = card.sampleUris,
                type = ThemeComponentType.OVERLAYS,
                availableWidthDp = cardContentWidthDp,
                mediaHeightDp = mediaHeightDp,
            )
        }
    }
}

/** Fans the samples out around the center, first sample on top; a placeholder tile when empty. */
@Composable
private fun ApplySampleDeck(
    sampleUris: List<String>,
    type: ThemeComponentType,
    availableWidthDp: Float,
    mediaHeightDp: Float,
) {
    // Tiles are laid out at their full resource size and shrunk only through graphicsLayer
    // scaling.
    val tile = dimensionResource(R.dimen.theme_apply_card_sample_tile)
    // The scale fits the tile to the media height and never enlarges it. Example: media 48, tile
    // 64 gives 0.75.
    val heightScale = (mediaHeightDp / tile.value).coerceAtMost(1f)
    // With no samples, one placeholder tile is shown, scaled only for height, with no fan or width
    // fitting.
    if (sampleUris.isEmpty()) {
        Box(
            Modifier.graphicsLayer {
                scaleX = heightScale
                scaleY = heightScale
            },
        ) {
            ApplySampleTile(null, type)
        }
        return
    }
    val fanOffset = dimensionResource(R.dimen.theme_apply_card_fan_offset)
    // graphicsLayer translation works in pixels, so the fan offset is converted here.
    val fanOffsetPx = with(LocalDensity.current) { fanOffset.toPx() }
    val count = sampleUris.size
    // The deck takes the smaller of the width-fit scale and the height-fit scale, so it fits in
    // both directions.
    val scale = applyDeckScale(
        availableWidthDp,
        applyDeckSpanDp(tile.value, fanOffset.value, count, APPLY_DECK_FAN_DEGREES),
    ).coerceAtMost(heightScale)
    // Drawn back to front so the first sample ends up on top.
    sampleUris.withIndex().sortedByDescending { it.index }.forEach { (index, uri) ->
        val offset = index - (count - 1) / 2f
        // The offset centers the fan on the middle tile. With 3 samples, indices 0, 1 and 2 get
        // offsets −1, 0 and 1, so rotations of −7°, 0° and 7°. The translation is scaled so gaps
        // shrink with the tiles.
        Box(
            Modifier.graphicsLayer {
                rotationZ = APPLY_DECK_FAN_DEGREES * offset
                translationX = offset * fanOffsetPx * scale
                scaleX = scale
                scaleY = scale
            },
        ) {
            ApplySampleTile(uri, type)
        }
    }
}

@Composable
private fun ApplySampleTile(uri: String?, type: ThemeComponentType) {
    // The tile size is both the layout size and the decode size requested from the image loader.
    val tile = dimensionResource(R.dimen.theme_apply_card_sample_tile)
    val shape = RoundedCornerShape(dimensionResource(R.dimen.theme_customize_thumb_corner))
    Box(
        modifier = Modifier.size(tile).clip(shape),
        contentAlignment = Alignment.Center,
    ) {
        if (uri != null) {
            // Backgrounds are opaque and cropped; other art may carry alpha and is fitted.
            val isBackground = type == ThemeComponentType.BACKGROUNDS
            // RGB_565 has no alpha channel and uses half the memory of ARGB_8888. That is enough
            // only for opaque backgrounds.
            val config = if (isBackground) Bitmap.Config.RGB_565 else Bitmap.Config.ARGB_8888
            // The request size in pixels matches the tile, so images are decoded near display
            // size. INEXACT lets the loader return an image that does not match that size exactly.
            val sizePx = with(LocalDensity.current) { tile.roundToPx() }
            // The memory cache key includes the URI, pixel size and bitmap config. Decodes at
            // another size or config get separate entries.
            val request = ImageRequest.Builder(LocalContext.current)
                .data(uri)
                .size(sizePx, sizePx)
                .precision(Precision.INEXACT)
                .bitmapConfig(config)
                .memoryCacheKey("theme-apply-sample:$uri@$sizePx:$config")
                .crossfade(false)
                .build()
            AsyncImage(
                model = request,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = if (isBackground) ContentScale.Crop else ContentScale.Fit,
            )
        } else {
            // A null URI gets an image-icon placeholder on surfaceVariant at the same tile size.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.surfaceVariant),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Outlined.Image,
                    contentDescription = null,
                    modifier = Modifier.size(dimensionResource(R.dimen.theme_customize_thumb_icon_size)),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

@Composable
private fun ApplyCheckBadge(modifier: Modifier = Modifier) {
    // A corner radius of 50 percent makes the badge a circle.
    Box(
        modifier = modifier
            .size(dimensionResource(R.dimen.theme_apply_card_check_badge))
            .clip(RoundedCornerShape(50))
            .background(MaterialTheme.colorScheme.primary),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = Icons.Filled.Check,
            contentDescription = null,
            modifier = Modifier.size(dimensionResource(R.dimen.theme_apply_card_check_icon)),
            tint = MaterialTheme.colorScheme.onPrimary,
        )
    }
}

/**
 * Each settings group maps to its own row title. This when is an expression, so adding a
 * SettingsGroup entry fails to compile until it is handled here.
 */
private fun applyCardTitleRes(card: ApplyCardModel): Int = when (card) {
    is ApplyCardModel.Appearance -> card.row.type.labelRes()
    is ApplyCardModel.Settings -> when (card.group) {
        SettingsGroup.APPEARANCE -> R.string.theme_apply_appearance_settings_row
        SettingsGroup.GAME_VIEWS -> R.string.theme_apply_game_views_row
        SettingsGroup.PLATFORM_BROWSER -> R.string.theme_apply_platform_browser_row
        SettingsGroup.CUSTOM_LAYOUTS -> R.string.theme_apply_custom_layouts_row
    }
    is ApplyCardModel.Overlays -> R.string.theme_component_overlays
}

/**
 * Settings and overlays cards use fixed kinds. Appearance cards map their component type through
 * toDetailKind.
 */
private fun applyCardKind(card: ApplyCardModel): DetailComponentKind = when (card) {
    is ApplyCardModel.Appearance -> card.row.type.toDetailKind()
    is ApplyCardModel.Settings -> DetailComponentKind.SETTINGS
    is ApplyCardModel.Overlays -> DetailComponentKind.OVERLAYS
}

/**
 * Appearance and overlays cards describe coverage by platform count. Only two settings groups have
 * descriptions, and the other two return null.
 */
@Composable
private fun applyCardCoverageLabel(card: ApplyCardModel): String? = when (card) {
    is ApplyCardModel.Appearance -> appearanceCardCoverage(card.row.platformCount, card.row.hasGlobal)
    is ApplyCardModel.Settings -> when (card.group) {
        SettingsGroup.APPEARANCE -> stringResource(R.string.theme_apply_appearance_settings_desc)
        SettingsGroup.GAME_VIEWS -> stringResource(R.string.theme_apply_game_views_desc)
        SettingsGroup.PLATFORM_BROWSER -> null
        SettingsGroup.CUSTOM_LAYOUTS -> null
    }
    is ApplyCardModel.Overlays -> if (card.platformCount > 0) {
        // The count is passed twice: once to choose the plural form and once as the format
        // argument.
        pluralStringResource(
            R.plurals.theme_apply_overlay_platform_count,
            card.platformCount,
            card.platformCount,
        )
    } else {
        // An overlays card that matches no platform still shows a label instead of nothing.
        stringResource(R.string.theme_overlay_status_no_match)
    }
}

@Composable
private fun appearanceCardCoverage(platformCount: Int, hasGlobal: Boolean): String? = when {
    // A platform count wins over the global flag. If there are no platforms and no global
    // component, the result is null and the card shows no coverage line.
    platformCount > 0 -> pluralStringResource(
        R.plurals.theme_apply_covers_platforms,
        platformCount,
        platformCount,
    )
    hasGlobal -> stringResource(R.string.theme_apply_covers_global_only)
    else -> null
}

/**
 * This gives the same result as appearanceCardCoverage for the same inputs, but is public.
 */
@Composable
fun appearanceCoverageLabel(platformCount: Int, hasGlobal: Boolean): String? = when {
    platformCount > 0 -> pluralStringResource(
        R.plurals.theme_apply_covers_platforms,
        platformCount,
        platformCount,
    )
    hasGlobal -> stringResource(R.string.theme_apply_covers_global_only)
    else -> null
}

/**
 * Maps each applied component to its label string. This when is exhaustive with no else branch, so
 * a new AppliedComponent entry must be added here before it compiles.
 */
fun ThemeHubViewModel.AppliedComponent.labelRes(): Int = when (this) {
    ThemeHubViewModel.AppliedComponent.BACKGROUNDS -> R.string.theme_applied_component_backgrounds
    ThemeHubViewModel.AppliedComponent.LOGOS -> R.string.theme_applied_component_logos
    ThemeHubViewModel.AppliedComponent.ICONS -> R.string.theme_applied_component_icons
    ThemeHubViewModel.AppliedComponent.APPEARANCE_SETTINGS -> R.string.theme_applied_component_appearance
    ThemeHubViewModel.AppliedComponent.GAME_VIEW_SETTINGS -> R.string.theme_applied_component_game_views
    ThemeHubViewModel.AppliedComponent.PLATFORM_BROWSER_SETTINGS -> R.string.theme_applied_component_platform_browser
    ThemeHubViewModel.AppliedComponent.CUSTOM_LAYOUTS -> R.string.theme_applied_component_custom_layouts
    ThemeHubViewModel.AppliedComponent.OVERLAYS -> R.string.theme_applied_component_overlays
}
