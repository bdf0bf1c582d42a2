/*
 * Draws the card for one theme in a library grid: a blurred, darkened backdrop, a 16:9 preview,
 * the name with author and size, component icons and a state chip, plus a check badge in the
 * corner when the theme is in use. Small helper functions pick the card's badge from install
 * state, usage and compatibility, and build its click, which opens the detail view for the item's
 * id. ThemeGridCard works out the badge once and passes it down to ThemeCardText and
 * ThemeStateBadge. Its resolved preview URL feeds both the backdrop and the hero image. That URL
 * comes from the item or, for an installed theme without one, from the suspend previewResolver run
 * inside produceState. Gaining focus is reported through onFocused, and a non-null transfer adds a
 * progress bar along the bottom edge.
 */
package com.obnelia.launcher.ui.home.settings.sections

import android.text.format.Formatter
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.outlined.Palette
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.size.Size
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.themes.ThemeInstallState
import com.obnelia.launcher.data.themes.ThemeTransfer
import com.obnelia.launcher.domain.theme.ThemeComponentType
import com.obnelia.launcher.ui.designsystem.style.ChromeSurfaceRole
import com.obnelia.launcher.ui.designsystem.style.LauncherChromeChip
import com.obnelia.launcher.ui.home.OverlayBlurFillImage
import com.obnelia.launcher.ui.home.background.LocalReduceBlurEffects
import com.obnelia.launcher.ui.home.viewmodels.ThemeHubViewModel
import com.obnelia.launcher.ui.modifiers.SettingsControlFocusStyle
import com.obnelia.launcher.ui.modifiers.settingsInteractiveClick

/**
 * Width-to-height ratio of the hero preview; with fillMaxWidth a 320dp wide card gets a 180dp tall
 * preview.
 */
internal const val THEME_PREVIEW_ASPECT_RATIO: Float = 16f / 9f

/**
 * The blurred backdrop is requested at 192×192 pixels, so its blurred fill is decoded from a small
 * bitmap instead of the full-size preview.
 */
private val DISCOVER_BACKDROP_REQUEST_SIZE = Size(192, 192)
/**
 * The scrim alphas rise from top to bottom (0.42, 0.64, 0.90), so the card grows darker toward the
 * lower part where the white name and label text sit.
 */
private const val DISCOVER_SCRIM_TOP_ALPHA = 0.42f
private const val DISCOVER_SCRIM_MID_ALPHA = 0.64f
private const val DISCOVER_SCRIM_BOTTOM_ALPHA = 0.90f
/**
 * Alpha values for the white secondary text (author, size, installed label) and the dimmer
 * component icons, so both stay lower in emphasis than the title.
 */
private const val DISCOVER_SECONDARY_TEXT_ALPHA = 0.78f
private const val DISCOVER_META_TEXT_ALPHA = 0.62f

/**
 * The checks run in priority order, and the first match wins. In use beats everything, then an
 * available update, then any other installed state, and compatibility is checked only for themes
 * that are not installed. For example, an installed theme marked incompatible still gets
 * INSTALLED, and a not-installed, incompatible theme gets INCOMPATIBLE.
 */
internal fun themeCardBadge(
    state: ThemeInstallState,
    usageState: ThemeHubViewModel.UsageState,
    compatible: Boolean,
): ThemeCardBadge =
    when {
        usageState == ThemeHubViewModel.UsageState.IN_USE -> ThemeCardBadge.IN_USE
        state == ThemeInstallState.UPDATE_AVAILABLE -> ThemeCardBadge.UPDATE
        state != ThemeInstallState.NOT_INSTALLED -> ThemeCardBadge.INSTALLED
        !compatible -> ThemeCardBadge.INCOMPATIBLE
        else -> ThemeCardBadge.INSTALL
    }

/**
 * Returns DETAILS for every badge; the badge parameter does not affect the result.
 */
internal fun themeCardPrimaryAction(badge: ThemeCardBadge): ThemeCardPrimaryAction =
    ThemeCardPrimaryAction.DETAILS

/**
 * Returns a new lambda that captures item.id, so clicking any card, whatever its badge, routes to
 * the detail screen for that id.
 */
internal fun themeCardPrimaryClick(
    item: ThemeHubViewModel.LibraryItem,
    onOpenDetail: (String) -> Unit,
): () -> Unit = { onOpenDetail(item.id) }

/**
 * Builds the focusable, clickable card. isFocused and isInstalledTab together decide whether an
 * INSTALLED badge shows its label. A non-null transfer only switches the progress bar on; the bar
 * shows no progress value.
 */
@Composable
fun ThemeGridCard(
    item: ThemeHubViewModel.LibraryItem,
    usageState: ThemeHubViewModel.UsageState,
    isFocused: Boolean,
    soundManager: SoundManager,
    previewResolver: suspend (String) -> String?,
    onOpenDetail: (String) -> Unit,
    onFocused: () -> Unit,
    isInstalledTab: Boolean,
    modifier: Modifier = Modifier,
    transfer: ThemeTransfer? = null,
) {
    // The same shape is used for the Surface, the click and focus indication, and the inner clip,
    // so the backdrop and scrim follow the rounded corners.
    val cardShape = RoundedCornerShape(dimensionResource(R.dimen.theme_card_corner))
    // The badge is computed once per composition and shared by the in-use border, the corner badge
    // and the state chip, so they cannot disagree.
    val badge = themeCardBadge(item.state, usageState, item.compatible)
    val inUse = badge == ThemeCardBadge.IN_USE
    val onOpen = themeCardPrimaryClick(item, onOpenDetail)
    // Installed themes without a remote preview resolve their local preview lazily.
    val resolvedPreviewUrl by
        produceState<String?>(
            initialValue = item.previewImageUrl,
            key1 = item.id,
            key2 = item.state,
            key3 = item.previewImageUrl,
        ) {
            // Runs again whenever the id, install state or preview URL changes. With a remote URL
            // the value stays that URL. For a not-installed theme with none, it stays null and
            // shows the placeholder. For an installed theme with none, it starts as null
            // (placeholder) and then changes to whatever previewResolver returns, which may itself
            // be null.
            value =
                when {
                    item.previewImageUrl != null -> item.previewImageUrl
                    item.state == ThemeInstallState.NOT_INSTALLED -> null
                    else -> previewResolver(item.id)
                }
        }
    // Remembered per onFocused so the same callback object is reused across recompositions. It
    // fires only when focus is gained, not when it is lost.
    val handleFocus = remember(onFocused) { { focusState: FocusState ->
        if (focusState.hasFocus) onFocused()
    } }
    // The focus listener is placed before the click modifier and the result is appended after the
    // semantics merge, so focus changes from the clickable element reach handleFocus.
    val cardModifier =
        Modifier.onFocusChanged(handleFocus).settingsInteractiveClick(
            soundManager = soundManager,
            shape = cardShape,
            focusStyle = themeCardFocusStyle,
            onClick = onOpen,
        )
    // mergeDescendants makes accessibility services treat the whole card as one node, combining
    // the name, label and icon descriptions.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .semantics(mergeDescendants = true) {}
            .then(cardModifier),
        shape = cardShape,
        color = MaterialTheme.colorScheme.surfaceVariant,
        tonalElevation = if (inUse) {
            dimensionResource(R.dimen.theme_card_active_elevation)
        } else {
            0.dp
        },
        border = if (inUse) {
            BorderStroke(
                dimensionResource(R.dimen.theme_card_active_border_width),
                MaterialTheme.colorScheme.primary,
            )
        } else {
            BorderStroke(
                dimensionResource(R.dimen.settings_focus_border_width),
                MaterialTheme.colorScheme.outlineVariant,
            )
        },
    ) {
        // Drawing order inside the Box is backdrop first, then the content column, then the corner
        // badge and progress bar on top.
        Box(modifier = Modifier.clip(cardShape)) {
            ThemeCardBackdrop(resolvedPreviewUrl)
            Column {
                ThemeCardHero(resolvedPreviewUrl)
                ThemeCardText(
                    item = item,
                    badge = badge,
                    isInUse = isFocused && !isInstalledTab,
                )
            }
            if (inUse) {
                ActiveCornerBadge(modifier = Modifier.align(Alignment.TopEnd))
            }
            // Without a progress argument, LinearProgressIndicator is indeterminate, so transfers
            // show activity, not a percentage.
            if (transfer != null) {
                LinearProgressIndicator(
                    modifier = Modifier.fillMaxWidth().align(Alignment.BottomCenter),
                )
            }
        }
    }
}

/**
 * Detached focus style shared by every card through settingsInteractiveClick.
 */
val themeCardFocusStyle =
    SettingsControlFocusStyle.Detached

/**
 * The blurred image is skipped when there is no URL or when reduced blur effects are enabled. The
 * gradient scrim is always drawn, so text contrast holds in all cases.
 */
@Composable
private fun BoxScope.ThemeCardBackdrop(imageUrl: String?) {
    if (imageUrl != null && !LocalReduceBlurEffects.current) {
        OverlayBlurFillImage(
            data = imageUrl,
            requestSize = DISCOVER_BACKDROP_REQUEST_SIZE,
            modifier = Modifier.matchParentSize(),
            blurRadius = dimensionResource(R.dimen.theme_discover_card_backdrop_blur),
        )
    }
    Box(
        modifier =
            Modifier
                .matchParentSize()
                .background(
                    Brush.verticalGradient(
                        listOf(
                            Color.Black.copy(alpha = DISCOVER_SCRIM_TOP_ALPHA),
                            Color.Black.copy(alpha = DISCOVER_SCRIM_MID_ALPHA),
                            Color.Black.copy(alpha = DISCOVER_SCRIM_BOTTOM_ALPHA),
                        ),
                    ),
                ),
    )
}

/**
 * Shows the preview cropped to 16:9 with rounded corners, or a palette placeholder in the same box
 * when no URL is known yet.
 */
@Composable
private fun ThemeCardHero(imageUrl: String?) {
    val context = LocalContext.current
    val heroShape = RoundedCornerShape(dimensionResource(R.dimen.theme_card_preview_corner))
    val heroModifier =
        Modifier
            .fillMaxWidth()
            .aspectRatio(THEME_PREVIEW_ASPECT_RATIO)
            .clip(heroShape)
    if (imageUrl != null) {
        AsyncImage(
            model =
                ImageRequest.Builder(context)
                    .data(imageUrl)
                    .crossfade(true)
                    .build(),
            contentDescription = null,
            modifier = heroModifier,
            contentScale = ContentScale.Crop,
        )
    } else {
        Box(
            modifier = heroModifier.background(MaterialTheme.colorScheme.surface),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.Outlined.Palette,
                contentDescription = null,
                modifier =
                    Modifier.size(
                        dimensionResource(R.dimen.theme_preview_placeholder_icon_size),
                    ),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * Stacks the title, an optional author/size line, component icons and the status row, all in white
 * tones meant for the dark scrim behind them.
 */
@Composable
private fun ThemeCardText(
    item: ThemeHubViewModel.LibraryItem,
    badge: ThemeCardBadge,
    isInUse: Boolean,
) {
    val context = LocalContext.current
    Column(
        verticalArrangement = Arrangement.spacedBy(
            dimensionResource(R.dimen.theme_discover_card_text_spacing),
        ),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = item.name,
            color = Color.White,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // A blank author counts as missing. With both an author and a size, the label is the
        // author text followed by the size suffix string. With only one of them, the label is just
        // that part. With neither, the line is left out.
        val authorText = item.author.takeIf(String::isNotBlank)?.let { author ->
            stringResource(R.string.theme_library_by, author)
        }
        // formatShortFileSize formats the byte count to suit the context's locale, for example a
        // short value with a unit such as MB.
        val sizeText = item.sizeBytes?.let { Formatter.formatShortFileSize(context, it) }
        if (authorText != null || sizeText != null) {
            val label =
                buildString {
                    if (authorText != null) append(authorText)
                    if (sizeText != null) {
                        if (authorText != null) {
                            append(context.getString(R.string.theme_card_size_suffix, sizeText))
                        } else {
                            append(sizeText)
                        }
                    }
                }
            Text(
                text = label,
                color = Color.White.copy(alpha = DISCOVER_SECONDARY_TEXT_ALPHA),
                style = MaterialTheme.typography.labelMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // Order follows the ThemeComponentType declaration order, not the order of item.contains,
        // and each type appears at most once even if contains repeats it.
        val contained =
            ThemeComponentType.entries
                .filter(item.contains::contains)
                .map(ThemeComponentType::toDetailKind)
        // The settings-preset icon is always appended last, after the component types.
        val componentIcons =
            contained +
                listOfNotNull(
                    DetailComponentKind.SETTINGS.takeIf { item.hasSettingsPreset },
                )
        // When the theme has no components and no settings preset, the icon row is left out
        // entirely.
        if (componentIcons.isNotEmpty()) {
            Row(
                horizontalArrangement =
                    Arrangement.spacedBy(
                        dimensionResource(R.dimen.theme_card_component_icon_gap),
                    ),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                for (kind in componentIcons) {
                    Icon(
                        imageVector = kind.categoryIcon(),
                        contentDescription = stringResource(kind.categoryLabelRes()),
                        modifier =
                            Modifier.size(
                                dimensionResource(R.dimen.theme_card_component_icon_size),
                            ),
                        tint = Color.White.copy(alpha = DISCOVER_META_TEXT_ALPHA),
                    )
                }
            }
        }
        // The minimum height keeps this row the same size even when ThemeStateBadge draws nothing,
        // as for IN_USE, so cards in a grid line up.
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .heightIn(
                        min = dimensionResource(R.dimen.theme_card_status_row_min_height),
                    )
                    .padding(
                        top = dimensionResource(
                            R.dimen.theme_discover_card_text_spacing,
                        ),
                    ),
            horizontalArrangement =
                Arrangement.spacedBy(
                    dimensionResource(R.dimen.theme_discover_card_text_row_spacing),
                ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weighted spacer takes up all free width and pushes the badge to the end of the
            // row.
            Spacer(modifier = Modifier.weight(1f))
            ThemeStateBadge(badge = badge, isInUse = isInUse)
        }
    }
}

/** Single closed-set state for the bottom-right identity capsule. */
@Composable
private fun ThemeStateBadge(
    badge: ThemeCardBadge,
    isInUse: Boolean,
) {
    // One padding value shared by the UPDATE, INSTALL and INCOMPATIBLE pills, so their capsules
    // match in size.
    val chipPadding =
        PaddingValues(
            horizontal = dimensionResource(R.dimen.theme_discover_chip_padding_h),
            vertical = dimensionResource(R.dimen.theme_discover_chip_padding_v),
        )
    when (badge) {
        // Draws nothing here, because ThemeGridCard already marks in-use cards with
        // ActiveCornerBadge and a primary border.
        ThemeCardBadge.IN_USE -> Unit
        ThemeCardBadge.UPDATE -> {
            Surface(
                shape = RoundedCornerShape(percent = 50),
                color = MaterialTheme.colorScheme.secondary,
            ) {
                Text(
                    text = stringResource(R.string.theme_library_update),
                    modifier = Modifier.padding(chipPadding),
                    color = MaterialTheme.colorScheme.onSecondary,
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                )
            }
        }
        ThemeCardBadge.INSTALLED -> {
            // With isInUse false, an INSTALLED card shows no chip, and only the empty status row
            // remains.
            if (isInUse) {
                Row(
                    horizontalArrangement =
                        Arrangement.spacedBy(
                            dimensionResource(R.dimen.theme_active_badge_icon_spacing),
                        ),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        imageVector = Icons.Filled.Check,
                        contentDescription = null,
                        modifier =
                            Modifier.size(
                                dimensionResource(
                                    R.dimen.theme_active_badge_icon_size,
                                ),
                            ),
                        tint = Color.White.copy(alpha = DISCOVER_SECONDARY_TEXT_ALPHA),
                    )
                    Text(
                        text = stringResource(R.string.theme_discover_installed),
                        color = Color.White.copy(alpha = DISCOVER_SECONDARY_TEXT_ALPHA),
                        style = MaterialTheme.typography.labelMedium,
                        maxLines = 1,
                    )
                }
            }
        }
        // A not-installed, compatible theme gets a primary "get" pill.
        ThemeCardBadge.INSTALL -> {
            Surface(
                shape = RoundedCornerShape(percent = 50),
                color = MaterialTheme.colorScheme.primary,
            ) {
                Text(
                    text = stringResource(R.string.theme_action_get),
                    modifier = Modifier.padding(chipPadding),
                    color = MaterialTheme.colorScheme.onPrimary,
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                )
            }
        }
        // Uses the smaller label style with ellipsis, so a long incompatible message is cut short
        // instead of wrapping.
        ThemeCardBadge.INCOMPATIBLE -> {
            Surface(
                shape = RoundedCornerShape(percent = 50),
                color = MaterialTheme.colorScheme.errorContainer,
            ) {
                Text(
                    text = stringResource(R.string.theme_library_incompatible),
                    modifier = Modifier.padding(chipPadding),
                    color = MaterialTheme.colorScheme.onErrorContainer,
                    style = MaterialTheme.typography.labelSmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/**
 * A selected chrome chip with a check and the in-use label. Unlike ActiveCornerBadge, its text is
 * visible.
 */
@Composable
fun InUseStatePill() {
    LauncherChromeChip(
        role = ChromeSurfaceRole.Chrome,
        shape = RoundedCornerShape(percent = 50),
        selected = true,
        content = {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement =
                    Arrangement.spacedBy(
                        dimensionResource(R.dimen.theme_active_badge_icon_spacing),
                    ),
            ) {
                Icon(
                    imageVector = Icons.Filled.Check,
                    contentDescription = null,
                    modifier =
                        Modifier.size(dimensionResource(R.dimen.theme_active_badge_icon_size)),
                )
                Text(
                    text = stringResource(R.string.theme_library_in_use),
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                )
            }
        },
    )
}

/**
 * A 12dp check with 4dp padding inside a primary pill. The in-use label is given only as the
 * content description, for screen readers.
 */
@Composable
private fun ActiveCornerBadge(modifier: Modifier = Modifier) {
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(percent = 50),
        color = MaterialTheme.colorScheme.primary,
    ) {
        Icon(
            imageVector = Icons.Filled.Check,
            contentDescription = stringResource(R.string.theme_library_in_use),
            modifier = Modifier.padding(4.dp).size(12.dp),
            tint = MaterialTheme.colorScheme.onPrimary,
        )
    }
}

/**
 * Habilita desinstalar sólo en la pestaña Installed, con un tema instalado enfocado
 * que no esté ocupado.
 */
internal fun themeRemoveEnabled(
    installedTab: Boolean,
    focusedInstalled: Boolean,
    focusedBusy: Boolean,
): Boolean = installedTab && focusedInstalled && !focusedBusy
