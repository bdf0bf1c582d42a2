package com.obnelia.launcher.ui.home

import android.view.KeyEvent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow

import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundEvent
import com.obnelia.launcher.ui.components.controllerPromptFor
import com.obnelia.launcher.ui.home.strategies.GameCountText

/**
 * Builds the back action for nested home screens.
 *
 * Uses the back arrow icon and plays [sound] (by default [SoundEvent.Back]).
 * A null [label] renders as an empty label.
 */
@Composable
internal fun rememberBackAction(
  label: String? = null,
  sound: SoundEvent = SoundEvent.Back,
  onClick: () -> Unit,
): GamepadAction {
  // The action always gets a non-null label, because a null label becomes an empty string here.
  val actionLabel = label ?: ""
  // The literal keys in these builders ("back", "editCollection", "randomGame") must stay equal to
  // the matching ActionBarKeys constants.
  return GamepadAction(
    key = "back",
    label = actionLabel,
    icon = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null) },
    onClick = onClick,
    clickSound = sound,
  )
}

/**
 * Builds the "Edit" chip used by collections, prompted by the Select button.
 */
@Composable
internal fun rememberEditCollectionAction(onClick: () -> Unit): GamepadAction =
  GamepadAction(
    label = "",
    key = "editCollection",
    hintPrompt = controllerPromptFor(KeyEvent.KEYCODE_BUTTON_SELECT),
    icon = { Icon(Icons.Filled.Settings, contentDescription = null) },
    onClick = onClick,
  )

/**
 * Builds the "Random Game" chip, prompted by [promptButton].
 */
@Composable
internal fun rememberRandomGameAction(
  promptButton: Int,
  onClick: () -> Unit,
): GamepadAction =
  GamepadAction(
    label = "",
    key = "randomGame",
    hintPrompt = controllerPromptFor(promptButton),
    icon = { Icon(Icons.Filled.Shuffle, contentDescription = null) },
    onClick = onClick,
  )

/**
 * Prepends a single [action] to an existing action list, returning the
 * list unchanged when [action] is null.
 */
internal fun prependAction(
  actions: List<GamepadAction>,
  action: GamepadAction?,
): List<GamepadAction> = if (action != null) listOf(action) + actions else actions

/**
 * Alpha for the "N games" count text, slightly dimmer than the primary
 * content color so the collection name remains visually dominant.
 */
private const val COLLECTION_COUNT_TEXT_ALPHA = 0.8f

/**
 * Center content showing the [collectionName] alongside the game [count],
 * both tinted with the current [LocalContentColor]. The name is weighted and
 * ellipsized so the count stays visible.
 *
 * @param collectionName Display name of the collection or platform.
 * @param count Total game count, rendered as "N game(s)" via pluralStringResource.
 */
@Composable
internal fun CollectionCenterContent(
  collectionName: String,
  count: Int,
) {
  // The color is read once so the name and count share one tint, and the count uses a dimmed copy
  // of it.
  val contentColor = LocalContentColor.current
  Row(
    verticalAlignment = Alignment.CenterVertically,
    horizontalArrangement = Arrangement.spacedBy(HomeLayoutDefaults.actionBarCenterItemSpacing),
  ) {
    // With weight(1f, fill = false), a long name shrinks and ellipsizes while the count keeps its
    // full width. A short name is not stretched to fill the row.
    Text(
      text = collectionName,
      style = MaterialTheme.typography.titleMedium,
      fontWeight = FontWeight.Bold,
      color = contentColor,
      maxLines = 1,
      overflow = TextOverflow.Ellipsis,
      modifier = Modifier.weight(1f, fill = false),
    )
    // The count is passed twice: once to pick the plural form and once as the format argument. For
    // example, a count of 1 uses the singular form, and 3 uses the plural form.
    Text(
      text = pluralStringResource(R.plurals.platform_games_count, count, count),
      style = MaterialTheme.typography.labelMedium,
      color = contentColor.copy(alpha = COLLECTION_COUNT_TEXT_ALPHA),
      maxLines = 1,
    )
  }
}

/**
 * Center content for platform views: renders the game count [text] centered.
 */
@Composable
internal fun PlatformGameCountCenterContent(
  text: String,
) {
  GameCountText(
    text = text,
    alignment = TextAlign.Center,
  )
}

/**
 * Whether the game counter is shown: only in the games center, when enabled
 * and when there is at least one game.
 */
internal fun showsGameCounter(
  isGamesCenter: Boolean,
  showGameCounter: Boolean,
  totalGameCount: Int,
): Boolean = isGamesCenter && showGameCounter && totalGameCount > 0

/**
 * Whether the "N games" label is shown in the center of the action bar:
 * only while the platform browser is visible, the count is enabled and the
 * platform is not the collections platform.
 */
internal fun showsPlatformGameCountLabel(
  isPlatformBrowserVisible: Boolean,
  showGameCount: Boolean,
  isCollectionsPlatform: Boolean,
): Boolean =
  isPlatformBrowserVisible &&
    showGameCount &&
    !isCollectionsPlatform

/**
 * Whether the "Random game" chip is shown: only while the platform browser
 * is visible and the random button is enabled.
 */
internal fun showsRandomGameChip(
  isPlatformBrowserVisible: Boolean,
  showRandomButton: Boolean,
): Boolean = isPlatformBrowserVisible && showRandomButton
