package com.obnelia.launcher.ui.designsystem.style.retro

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Retro-style action button: an outlined key in the accent colour. The primary button is filled
 * with a faint accent tint; [minHeight], when given, sets the button's least height.
 */
@Composable
internal fun RetroActionButtonImpl(
    primary: Boolean,
    onClick: () -> Unit,
    modifier: Modifier,
    shape: Shape,
    contentPadding: PaddingValues,
    minHeight: Dp?,
    content: @Composable RowScope.() -> Unit,
) {
    val accent = MaterialTheme.colorScheme.primary
    val contentColor = if (primary) accent else MaterialTheme.colorScheme.onSurface
    Surface(
        modifier = modifier,
        shape = shape,
        color = if (primary) accent.copy(alpha = 0.18f) else Color.Transparent,
        contentColor = contentColor,
        border = BorderStroke(if (primary) 2.dp else 1.dp, accent.copy(alpha = if (primary) 1f else 0.6f)),
    ) {
        CompositionLocalProvider(LocalContentColor provides contentColor) {
            Row(
                modifier = Modifier
                    .clickable(onClick = onClick)
                    .then(if (minHeight != null) Modifier.defaultMinSize(minHeight = minHeight) else Modifier)
                    .padding(contentPadding),
                verticalAlignment = Alignment.CenterVertically,
                content = content,
            )
        }
    }
}
