package com.obnelia.launcher.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import com.obnelia.launcher.ui.home.metadata.GameMetadataField
import com.obnelia.launcher.ui.home.metadata.GameMetadataValues
import com.obnelia.launcher.ui.home.metadata.icon
import com.obnelia.launcher.ui.home.metadata.labelRes

/**
 * Shows the selected metadata [fields] of one game. The short fields (genre, release date,
 * developer, publisher) are laid out two per row with an icon each; the description comes last as
 * a scrollable body. Fields without a value are skipped. [gameKey] resets the description scroll
 * when another game is shown.
 */
@Composable
fun GameMetadataPanel(
    gameKey: String,
    values: GameMetadataValues,
    fields: Set<GameMetadataField>,
    modifier: Modifier = Modifier,
    style: GameMetadataPanelStyle = GameMetadataPanelStyle.default(),
) {
    val shortFields = GameMetadataField.entries.filter {
        it != GameMetadataField.Description && it in fields && values.label(it) != null
    }
    val description = values.label(GameMetadataField.Description)
        ?.takeIf { GameMetadataField.Description in fields }
    val background = style.background?.let { Modifier.background(it) } ?: Modifier
    Column(
        modifier = modifier
            .then(if (style.fillHeight) Modifier.fillMaxHeight() else Modifier)
            .then(background),
        verticalArrangement = Arrangement.spacedBy(style.fieldSpacing),
    ) {
        val rows = shortFields.chunked(2)
        rows.forEach { row ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(style.columnSpacing),
            ) {
                row.forEach { field ->
                    // A lone field in the last row spans the whole width when the style asks so.
                    val weight = if (row.size == 1 && style.fullWidthSparseRows) 1f else 0.5f
                    GameMetadataFieldLine(
                        field = field,
                        value = values.label(field).orEmpty(),
                        style = style,
                        modifier = Modifier.weight(weight),
                    )
                }
                if (row.size == 1 && !style.fullWidthSparseRows) {
                    Spacer(Modifier.weight(0.5f))
                }
            }
        }
        if (description != null) {
            key(gameKey) {
                val scrollState = rememberScrollState()
                val sizeModifier = when {
                    style.descriptionFixedHeight != null -> Modifier.height(style.descriptionFixedHeight)
                    style.descriptionMaxHeight != null && !style.descriptionFillsAvailableHeight ->
                        Modifier.heightIn(max = style.descriptionMaxHeight)
                    else -> Modifier
                }
                val fillModifier = if (style.descriptionFillsAvailableHeight || style.fillHeight) {
                    Modifier.weight(1f, fill = false)
                } else {
                    Modifier
                }
                Text(
                    text = description,
                    style = style.descriptionTextStyle,
                    color = MaterialTheme.colorScheme.onSurface,
                    modifier = Modifier
                        .fillMaxWidth()
                        .then(fillModifier)
                        .then(sizeModifier)
                        .alpha(style.textAlpha)
                        .verticalScroll(scrollState),
                )
            }
        }
    }
}

@Composable
private fun GameMetadataFieldLine(
    field: GameMetadataField,
    value: String,
    style: GameMetadataPanelStyle,
    modifier: Modifier = Modifier,
) {
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        Icon(
            imageVector = field.icon(),
            contentDescription = stringResource(field.labelRes()),
            tint = MaterialTheme.colorScheme.onSurface,
            modifier = Modifier.size(style.iconSize).alpha(style.iconAlpha),
        )
        Spacer(Modifier.width(style.iconTextSpacing))
        Text(
            text = value,
            style = style.textStyle,
            color = MaterialTheme.colorScheme.onSurface,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.alpha(style.textAlpha),
        )
    }
}
