/*
 * Draws the app and shortcut tiles of a drawer grid that can be driven by touch, D-pad or gamepad.
 * Both public composables turn their model's icon into an ImageBitmap, keep it across
 * recompositions, and pass everything to one private tile. That tile owns focus, sounds and key
 * handling. It plays a navigation sound when focus arrives and a selection sound on click or long
 * click. It treats the Select and Menu buttons as a long click, and it hands its own
 * FocusRequester to the long-click handler. An optional callback reports attachment after a frame
 * and detachment on leaving composition.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.ExperimentalFoundationApi
import android.view.KeyEvent
import androidx.compose.foundation.Image
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.data.models.InstalledApp
import com.obnelia.launcher.data.models.LauncherShortcutItem

@Composable
fun AppGridItem(
    app: InstalledApp,
    onClick: () -> Unit,
    onLongClick: (FocusRequester) -> Unit,
    upRequester: FocusRequester? = null,
    downRequester: FocusRequester? = null,
    onAttachedStateChanged: ((Boolean) -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    // The bitmap conversion runs again only when the package name or the icon object changes, not
    // on every recomposition. A null icon gives a null bitmap, and the tile then draws a letter
    // instead.
    val icon = remember(app.packageName, app.icon) { app.icon?.asImageBitmap() }
    DrawerGridItem(
        label = app.appName,
        icon = icon,
        onClick = onClick,
        onLongClick = onLongClick,
        upRequester = upRequester,
        downRequester = downRequester,
        onAttachedStateChanged = onAttachedStateChanged,
        modifier = modifier
    )
}

@Composable
fun ShortcutGridItem(
    shortcut: LauncherShortcutItem,
    onClick: () -> Unit,
    onLongClick: (FocusRequester) -> Unit,
    upRequester: FocusRequester? = null,
    downRequester: FocusRequester? = null,
    onAttachedStateChanged: ((Boolean) -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    // The cache is also keyed on shortcutId, so a different shortcut from the same package with
    // the same icon object still gets its own recomputation.
    val icon = remember(shortcut.packageName, shortcut.shortcutId, shortcut.icon) { shortcut.icon?.asImageBitmap() }
    DrawerGridItem(
        label = shortcut.label,
        icon = icon,
        onClick = onClick,
        onLongClick = onLongClick,
        upRequester = upRequester,
        downRequester = downRequester,
        onAttachedStateChanged = onAttachedStateChanged,
        modifier = modifier
    )
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun DrawerGridItem(
    label: String,
    icon: ImageBitmap?,
    onClick: () -> Unit,
    onLongClick: (FocusRequester) -> Unit,
    upRequester: FocusRequester?,
    downRequester: FocusRequester?,
    onAttachedStateChanged: ((Boolean) -> Unit)?,
    modifier: Modifier
) {
    val iconSize = dimensionResource(R.dimen.app_drawer_icon_size)
    val textTopPadding = dimensionResource(R.dimen.app_drawer_text_padding_top)
    val itemPadding = dimensionResource(R.dimen.app_drawer_grid_item_padding)
    // Besides drawing the outline, this flag lets onFocusChanged tell a real gain of focus from a
    // repeated focus event.
    var isFocused by remember { mutableStateOf(false) }
    val soundManager = LocalSoundManager.current
    val interactionSource = remember { MutableInteractionSource() }
    
    // Create a FocusRequester for this specific item
    val itemFocusRequester = remember { FocusRequester() }
    
    // Report attachment after the first frame and detachment when leaving composition.
    onAttachedStateChanged?.let { onAttached ->
        LaunchedEffect(onAttached) {
            // Suspending until the next frame delays the attached report until after the frame
            // following composition. If onAttached is replaced by a new lambda, the old effect's
            // onDispose calls the old lambda with false. The restarted effect then waits another
            // frame and calls the new lambda with true.
            withFrameNanos { }
            onAttached(true)
        }

        DisposableEffect(onAttached) {
            onDispose {
                onAttached(false)
            }
        }
    }
    
    Column(
        modifier = modifier
            .fillMaxWidth()
            .appDrawerFocusOutline(focused = isFocused)
            .focusRequester(itemFocusRequester)
            .focusProperties {
                // Only non-null requesters override a direction. A null one leaves the default
                // focus search for up or down.
                if (upRequester != null) up = upRequester
                if (downRequester != null) down = downRequester
            }
            .onFocusChanged {
                // The sound plays only on the change from unfocused to focused. hasFocus is also
                // true when a child holds focus, so focus moving inside the tile stays silent.
                if (it.hasFocus && !isFocused) {
                    soundManager.playGameNavigationSound()
                }
                isFocused = it.hasFocus
            }
            .onPreviewKeyEvent { keyEvent ->
                if (keyEvent.nativeKeyEvent.keyCode == KeyEvent.KEYCODE_BUTTON_SELECT ||
                    keyEvent.nativeKeyEvent.keyCode == KeyEvent.KEYCODE_MENU) {
                    
                    if (keyEvent.type == KeyEventType.KeyDown) {
                        // While a button is held, only the first down event, with repeatCount 0,
                        // triggers the long-click action. Repeated downs are still consumed but do
                        // nothing.
                        if (keyEvent.nativeKeyEvent.repeatCount == 0) {
                            soundManager.playSelectionSound()
                            onLongClick(itemFocusRequester)
                        }
                        return@onPreviewKeyEvent true
                    }
                    
                    // The matching key-up is consumed too, so the release does not reach other
                    // handlers. Every other key returns false and keeps propagating.
                    if (keyEvent.type == KeyEventType.KeyUp) {
                        return@onPreviewKeyEvent true
                    }
                }
                false
            }
            .combinedClickable(
                interactionSource = interactionSource,
                indication = null,
                onLongClick = { 
                    soundManager.playSelectionSound()
                    onLongClick(itemFocusRequester) 
                },
                onClick = { 
                    soundManager.playSelectionSound()
                    onClick() 
                }
            )
            .padding(itemPadding)
            ,
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // If there is no icon, the first character of the label is uppercased into an icon-sized
        // box. An empty label gives empty text.
        if (icon != null) {
            Image(
                bitmap = icon,
                contentDescription = label,
                modifier = Modifier.size(iconSize)
            )
        } else {
            Box(
                modifier = Modifier.size(iconSize),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = label.take(1).uppercase(),
                    style = MaterialTheme.typography.headlineMedium,
                    color = MaterialTheme.colorScheme.primary
                )
            }
        }
        
        // The label keeps the full tile width and ends in an ellipsis if it needs more than two
        // lines.
        Text(
            text = label,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = textTopPadding),
            color = MaterialTheme.colorScheme.onSurface,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = MaterialTheme.typography.bodySmall
        )
    }
}
