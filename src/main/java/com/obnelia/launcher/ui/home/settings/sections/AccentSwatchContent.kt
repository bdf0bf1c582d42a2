package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.ui.theme.AppAccent

/**
 * Inside of one accent swatch: Dynamic shows a spark in [brandColor], Custom a palette icon in a
 * colour that stays readable on its own swatch; plain accents are just their colour.
 */
@Composable
internal fun AccentSwatchContent(accent: AppAccent, brandColor: Color) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        when (accent) {
            AppAccent.Dynamic -> Icon(
                imageVector = Icons.Filled.AutoAwesome,
                contentDescription = accent.name,
                tint = brandColor,
                modifier = Modifier.size(24.dp),
            )
            AppAccent.Custom -> Icon(
                imageVector = Icons.Filled.Palette,
                contentDescription = accent.name,
                tint = if (brandColor.luminance() > 0.5f) Color.Black else Color.White,
                modifier = Modifier.size(24.dp),
            )
            else -> Unit
        }
    }
}
