/*
 * Builds the slide canvas editor bar as one rounded overlay surface holding a column. The column
 * has a row with the element strip and a status text, followed by a hint footer. All three parts
 * read the same SlideCanvasEditorState. Strip taps pass an element index up through onStripTap.
 * Each hint from canvasEditorHints is mapped with toOverlayHint so that tapping it reports its
 * EditorKey through onHintTap. The composable keeps no state of its own.
 */
package com.obnelia.launcher.ui.home.slidelayout.editor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow

import com.obnelia.launcher.R
import com.obnelia.launcher.ui.designsystem.style.LauncherOverlaySurface
import com.obnelia.launcher.ui.overlay.OverlayHintFooter

/** Editor bar: the element strip with its status line, followed by the hint footer. */
@Composable
fun SlideCanvasEditorBar(
    state: SlideCanvasEditorState,
    onStripTap: (Int) -> Unit,
    onHintTap: (EditorKey) -> Unit,
    modifier: Modifier = Modifier,
) {
    LauncherOverlaySurface(shape = RoundedCornerShape(12.dp), modifier = modifier) {
        // Both horizontal sides share one dimen, while top and bottom use separate dimens. The
        // column's spacing dimen sets the gap between the strip row and the hint footer.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = dimensionResource(R.dimen.slide_layout_editor_strip_padding_horizontal),
                    end = dimensionResource(R.dimen.slide_layout_editor_strip_padding_horizontal),
                    top = dimensionResource(R.dimen.slide_layout_editor_strip_padding_top),
                    bottom = dimensionResource(R.dimen.slide_layout_editor_strip_padding_vertical),
                ),
            verticalArrangement = Arrangement.spacedBy(
                dimensionResource(R.dimen.slide_layout_editor_strip_line_spacing),
            ),
        ) {
            // Strip and status share a row: the strip takes the remaining space while the status
            // is width-capped, end-aligned and ellipsized.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // In a Row, weighted children are measured after unweighted ones, so the status
                // text claims its capped width first and the strip fills whatever width is left.
                SlideCanvasElementsRow(
                    state = state,
                    onStripTap = onStripTap,
                    modifier = Modifier.weight(1f),
                )
                // The status line from canvasStatusLine(state) wraps to at most two lines before
                // it is cut off. The chip-spacing start padding keeps a gap between the status and
                // the strip.
                Text(
                    text = canvasStatusLine(state),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurface,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    textAlign = TextAlign.End,
                    modifier = Modifier
                        .widthIn(
                            max = dimensionResource(
                                R.dimen.slide_layout_editor_status_max_width,
                            ),
                        )
                        .padding(
                            start = dimensionResource(R.dimen.slide_layout_editor_chip_spacing),
                        ),
                )
            }
            // The hint list is rebuilt from state on every recomposition, and each hint carries
            // onHintTap so a tap passes its key back to the caller.
            OverlayHintFooter(
                hints = canvasEditorHints(state).map { hint -> hint.toOverlayHint(onHintTap) },
                hintSpacing = dimensionResource(R.dimen.slide_layout_editor_hint_spacing),
            )
        }
    }
}
