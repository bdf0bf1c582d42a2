package com.obnelia.launcher.ui.home.slidelayout.editor

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.ui.components.controllerPromptFor
import com.obnelia.launcher.ui.home.slidelayout.labelRes
import com.obnelia.launcher.ui.overlay.OverlayHint

/** The element strip: one chip per entry, the entry under the cursor ringed. */
@Composable
internal fun SlideCanvasElementsRow(
    state: SlideCanvasEditorState,
    onStripTap: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.slide_layout_editor_chip_spacing)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        state.strip.forEachIndexed { index, entry ->
            SlideCanvasElementLabel(
                entry = entry,
                style = editorChipStyle(placed = entry.placed, selected = index == state.cursorIndex),
                onStripTap = onStripTap,
                index = index,
            )
        }
    }
}

/** One strip chip: its [label], ringed when selected; a tap calls [onClick]. */
@Composable
internal fun SlideCanvasElementChipLabel(label: String, ringed: Boolean, onClick: () -> Unit) {
    val shape = RoundedCornerShape(8.dp)
    val accent = MaterialTheme.colorScheme.primary
    Text(
        text = label,
        style = MaterialTheme.typography.labelMedium,
        color = MaterialTheme.colorScheme.onSurface,
        modifier = Modifier
            .clip(shape)
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .border(if (ringed) 2.dp else 0.dp, if (ringed) accent else Color.Transparent, shape)
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 4.dp),
    )
}

/** The strip entry's name: its element kind, or the shadow. */
@Composable
internal fun label(entry: SlideStripEntry): String =
    stringResource(entry.kind?.labelRes ?: R.string.slide_layout_editor_kind_shadow)

/** The status line beside the strip: what blocks the editor, or the current mode; empty otherwise. */
@Composable
internal fun canvasStatusLine(state: SlideCanvasEditorState): String = when {
    state.blocked == EditorBlock.NothingPlaced -> stringResource(R.string.slide_layout_editor_blocked_nothing_placed)
    state.blocked == EditorBlock.DuplicateElement -> stringResource(R.string.slide_layout_editor_blocked_duplicate)
    state.blocked == EditorBlock.SaveFailed -> stringResource(R.string.slide_layout_editor_save_failed)
    state.noSpace -> stringResource(R.string.slide_layout_editor_no_space)
    state.resetArmed -> stringResource(R.string.slide_layout_editor_status_reset_armed)
    state.resizing -> stringResource(R.string.slide_layout_editor_status_resizing)
    else -> ""
}

/** The key code a controller key is read from, for its prompt glyph. */
internal fun editorKeyCode(key: EditorKey): Int = when (key) {
    EditorKey.DirectionUp -> AndroidKeyEvent.KEYCODE_DPAD_UP
    EditorKey.DirectionDown -> AndroidKeyEvent.KEYCODE_DPAD_DOWN
    EditorKey.DirectionLeft -> AndroidKeyEvent.KEYCODE_DPAD_LEFT
    EditorKey.DirectionRight -> AndroidKeyEvent.KEYCODE_DPAD_RIGHT
    EditorKey.A -> AndroidKeyEvent.KEYCODE_BUTTON_A
    EditorKey.B -> AndroidKeyEvent.KEYCODE_BUTTON_B
    EditorKey.X -> AndroidKeyEvent.KEYCODE_BUTTON_X
    EditorKey.Y -> AndroidKeyEvent.KEYCODE_BUTTON_Y
    EditorKey.L1 -> AndroidKeyEvent.KEYCODE_BUTTON_L1
    EditorKey.R1 -> AndroidKeyEvent.KEYCODE_BUTTON_R1
    EditorKey.R2 -> AndroidKeyEvent.KEYCODE_BUTTON_R2
    EditorKey.Start -> AndroidKeyEvent.KEYCODE_BUTTON_START
    EditorKey.Select -> AndroidKeyEvent.KEYCODE_BUTTON_SELECT
}

/** The hint as a footer entry: its first key's glyph (and the second one's for a pair), its action, and a tap that sends its key. */
@Composable
internal fun EditorHint.toOverlayHint(onHintTap: (EditorKey) -> Unit): OverlayHint {
    val tap = key.tapKey
    return OverlayHint(
        prompt = controllerPromptFor(editorKeyCode(key.keys.first())),
        label = stringResource(action.labelRes),
        onClick = tap?.let { k -> { onHintTap(k) } },
        secondaryPrompt = key.keys.getOrNull(1)?.takeIf { key.keys.size == 2 }?.let { controllerPromptFor(editorKeyCode(it)) },
    )
}

private val EditorHintAction.labelRes: Int
    get() = when (this) {
        EditorHintAction.Select -> R.string.slide_layout_editor_hint_walk_elements
        EditorHintAction.Move -> R.string.slide_layout_editor_hint_move
        EditorHintAction.Add -> R.string.slide_layout_editor_hint_add
        EditorHintAction.Remove -> R.string.slide_layout_editor_hint_remove
        EditorHintAction.Style -> R.string.slide_layout_editor_hint_style
        EditorHintAction.ResizeBox -> R.string.slide_layout_editor_hint_resize_box
        EditorHintAction.Align -> R.string.slide_layout_editor_hint_align
        EditorHintAction.ShadowExtent -> R.string.slide_layout_editor_hint_shadow_extent
        EditorHintAction.ShadowEdge -> R.string.slide_layout_editor_hint_shadow_edge
        EditorHintAction.ShadowStrength -> R.string.slide_layout_editor_hint_shadow_strength
        EditorHintAction.Reset -> R.string.slide_layout_editor_hint_reset
        EditorHintAction.ResetConfirm -> R.string.slide_layout_editor_hint_reset_confirm
        EditorHintAction.Done -> R.string.slide_layout_editor_hint_done
    }
