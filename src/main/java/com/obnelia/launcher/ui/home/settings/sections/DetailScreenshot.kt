package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Image
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.modifiers.settingsInteractiveFocus

private const val DETAIL_SCREENSHOT_ASPECT = 16f / 9f

/**
 * One screenshot in a theme's detail gallery, at [height] with a 16:9 width; a null [url] shows a
 * placeholder slot. Focusable, so the gallery can be scrolled with a gamepad.
 */
@Composable
internal fun DetailScreenshot(
    url: String?,
    height: Dp,
    soundManager: SoundManager,
    focusRequester: FocusRequester?,
) {
    val shape = RoundedCornerShape(8.dp)
    Box(
        modifier = Modifier
            .height(height)
            .aspectRatio(DETAIL_SCREENSHOT_ASPECT)
            .then(focusRequester?.let { Modifier.focusRequester(it) } ?: Modifier)
            .settingsInteractiveFocus(soundManager, shape = shape)
            .clip(shape)
            .background(MaterialTheme.colorScheme.surfaceVariant),
        contentAlignment = Alignment.Center,
    ) {
        if (url == null) {
            Icon(
                imageVector = Icons.Filled.Image,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        } else {
            AsyncImage(
                model = url,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.height(height).aspectRatio(DETAIL_SCREENSHOT_ASPECT),
            )
        }
    }
}
