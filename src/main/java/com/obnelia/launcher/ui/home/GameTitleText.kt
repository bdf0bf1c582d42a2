package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.isSpecified
import com.obnelia.launcher.R

private const val FAVORITE_INLINE_ID = "fav"
private const val FAVORITE_GLYPH_FALLBACK = "\u2665"

// Heart sized as a fraction of the text's font size.
private const val FAVORITE_HEART_SIZE_RATIO = 0.85f

/**
 * Renders a game title. Branches on [isFavorite] and renders the literal [title]; when true,
 * prepends an inline colored heart (via [InlineTextContent]) in front of the title so it flows
 * as ordinary text layout.
 *
 * When [isFavorite] is true the surface is exposed to accessibility services as
 * `"<title>, <favorite indicator>"` via Compose semantics.
 */
@Composable
fun GameTitleText(
    title: String,
    isFavorite: Boolean,
    style: TextStyle,
    color: Color,
    modifier: Modifier = Modifier,
    textAlign: TextAlign? = null,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip,
    favoriteTint: Color = color,
) {
    // Non-favorites use a plain string, with no placeholder and no extra semantics.
    if (!isFavorite) {
        Text(
            text = title,
            modifier = modifier,
            color = color,
            textAlign = textAlign,
            maxLines = maxLines,
            overflow = overflow,
            style = style,
        )
        return
    }

    val heartSize = rememberGameTitleHeartSize(style)
    // The prefix does not depend on style or color, so only a new title rebuilds it.
    val annotated = remember(title) { gameTitleAnnotatedString(title) }
    // Keyed on favoriteTint because the icon lambda captures it, so a new tint would otherwise
    // leave a stale color.
    val inlineContent = remember(heartSize, favoriteTint) {
        mapOf(
            FAVORITE_INLINE_ID to InlineTextContent(
                placeholder = gameTitleFavoritePlaceholder(heartSize),
            ) {
                // No description here, because the spoken label comes from the Text's semantics
                // modifier.
                Icon(
                    imageVector = Icons.Filled.Favorite,
                    contentDescription = null,
                    tint = favoriteTint,
                    modifier = Modifier.fillMaxSize(),
                )
            },
        )
    }
    val favoriteIndicator = stringResource(R.string.game_options_favorite_indicator)
    // Remembering keeps the same lambda instance while the title and indicator are unchanged.
    val favoriteSemantics: SemanticsPropertyReceiver.() -> Unit = remember(title, favoriteIndicator) {
        { contentDescription = "$title, $favoriteIndicator" }
    }
    Text(
        text = annotated,
        modifier = modifier.semantics(properties = favoriteSemantics),
        color = color,
        textAlign = textAlign,
        maxLines = maxLines,
        overflow = overflow,
        inlineContent = inlineContent,
        style = style,
    )
}

/**
 * Heart + one space + title. The heart run is tagged with [FAVORITE_INLINE_ID] so
 * [InlineTextContent] can swap the placeholder for the Material icon at layout time.
 */
fun gameTitleAnnotatedString(title: String): AnnotatedString = buildAnnotatedString {
    // The alternate text is one char, so the heart occupies only index 0, which the 0..1
    // placeholder range below relies on.
    appendInlineContent(FAVORITE_INLINE_ID, FAVORITE_GLYPH_FALLBACK)
    // The space keeps the title from touching the heart, so the title always starts at index 2.
    append(' ')
    append(title)
}

/**
 * Square placeholder at the heart's size, vertically centered.
 */
fun gameTitleFavoritePlaceholder(heartSize: TextUnit): Placeholder = Placeholder(
    width = heartSize,
    height = heartSize,
    placeholderVerticalAlign = PlaceholderVerticalAlign.Center,
)

/**
 * List-form factory for [androidx.compose.ui.text.TextMeasurer.measure] calls that need to
 * reserve horizontal room for the inline favorite prefix. Mirrors [gameTitleFavoritePlaceholder]
 * so the layout pass and the measurement pass agree on the prefix's footprint.
 */
fun gameTitleFavoritePlaceholders(heartSize: TextUnit): List<AnnotatedString.Range<Placeholder>> = listOf(
    AnnotatedString.Range(
        item = gameTitleFavoritePlaceholder(heartSize),
        start = 0,
        end = 1,
    ),
)

/**
 * Heart size derived from the surrounding text style's font size, falling back to the dimen
 * when [androidx.compose.ui.text.TextStyle.fontSize] is unspecified. Used by [GameTitleText]
 * and by measure-time helpers that need to reserve the same horizontal room the inline content
 * will occupy at layout time.
 */
@Composable
fun rememberGameTitleHeartSize(style: TextStyle): TextUnit {
    val fallbackHeart = dimensionResource(R.dimen.game_title_favorite_fallback_size)
    val density = LocalDensity.current
    // Density is a key because toSp changes when font scale or density changes.
    return remember(style.fontSize, fallbackHeart, density) {
        // With a 20sp font the heart is 17sp. Without a font size, the dimen is converted through
        // the current density and font scale.
        val base = style.fontSize.takeIf { it.isSpecified } ?: with(density) { fallbackHeart.toSp() }
        base * FAVORITE_HEART_SIZE_RATIO
    }
}
