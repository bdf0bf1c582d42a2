package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

/**
 * Non-lazy grid used inside the app drawer sections, which already scroll as a whole. Items fill
 * rows of [columns] cells in index order; a short last row keeps the cell width of full rows.
 * [keyFor] gives each cell a stable identity so its state follows the item when the list shifts.
 */
@Composable
internal fun SectionGrid(
    itemCount: Int,
    columns: Int,
    gridSpacing: Dp,
    keyFor: (Int) -> Any,
    modifier: Modifier = Modifier,
    itemContent: @Composable (Int) -> Unit,
) {
    val safeColumns = columns.coerceAtLeast(1)
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(gridSpacing),
    ) {
        for (rowStart in 0 until itemCount step safeColumns) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(gridSpacing),
            ) {
                for (column in 0 until safeColumns) {
                    val index = rowStart + column
                    if (index < itemCount) {
                        key(keyFor(index)) {
                            Box(modifier = Modifier.weight(1f)) {
                                itemContent(index)
                            }
                        }
                    } else {
                        Spacer(modifier = Modifier.weight(1f))
                    }
                }
            }
        }
    }
}
