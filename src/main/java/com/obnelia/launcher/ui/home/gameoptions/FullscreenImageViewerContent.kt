/*
 * Shows one media item full screen, either a still image or a video player laid over its
 * thumbnail, with a small tap-to-close hint centred below it. The constructor fixes the layout
 * values and the media source, and invoke takes the dismiss callback, so one instance can be
 * rendered again with the same settings. A tap anywhere on the screen calls that callback. The
 * outer box carries contentFocusRequester, so the caller can move focus onto the viewer once it
 * has been composed.
 */
package com.obnelia.launcher.ui.home.gameoptions

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import coil.compose.AsyncImage
import com.obnelia.launcher.R

internal class FullscreenImageViewerContent(
    private val contentFocusRequester: FocusRequester,
    private val paddingTop: Dp,
    private val paddingBottom: Dp,
    private val isVideo: Boolean,
    private val widthRatio: Float,
    private val imageUri: String,
    private val hintPaddingTop: Dp
) {
    @Composable
    operator fun invoke(requestDismiss: () -> Unit) {
        // The outer box fills the screen and handles clicks with no indication. A tap anywhere
        // dismisses the viewer with no ripple, including taps on the media and on the hint. The
        // remembered interaction source stays the same across recompositions.
        Box(
            Modifier
                .fillMaxSize()
                .focusRequester(contentFocusRequester)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = requestDismiss
                ),
            contentAlignment = Alignment.Center
        ) {
            // The top and bottom padding keep the media and the hint inside the given insets, and
            // the centred arrangement places them in the middle of the remaining height.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = paddingTop, bottom = paddingBottom),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                if (isVideo) {
                    // weight(1f) keeps fill at true, so the video box always takes all the free
                    // height. The thumbnail and the player share that same fixed area whatever
                    // size the video turns out to be.
                    Box(
                        Modifier
                            .fillMaxWidth(widthRatio)
                            .weight(1f),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // Thumbnail drawn underneath the video player.
                        val thumbnailModel = rememberMediaThumbnailModel(imageUri, true)
                        AsyncImage(
                            model = thumbnailModel,
                            contentDescription = stringResource(R.string.game_options_tap_to_close),
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Fit
                        )
                        // It comes after the AsyncImage in the same box, so the player is drawn
                        // over the thumbnail.
                        VideoPreviewPlayer(
                            imageUri,
                            Modifier.fillMaxSize(),
                        )
                    }
                } else {
                    // weight(1f, false) lets the image be shorter than the free space without
                    // being forced to fill it, while still capping its height. A short image
                    // therefore stays centred with the hint directly under it.
                    AsyncImage(
                        model = imageUri,
                        contentDescription = stringResource(R.string.game_options_tap_to_close),
                        modifier = Modifier
                            .fillMaxWidth(widthRatio)
                            .weight(1f, false),
                        contentScale = ContentScale.Fit
                    )
                }
                // The hint is white at 70% alpha and uses the same string as the media's content
                // description.
                Text(
                    text = stringResource(R.string.game_options_tap_to_close),
                    color = colorResource(R.color.white).copy(alpha = 0.7f),
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(top = hintPaddingTop)
                )
            }
        }
    }
}
