/*
 * Draws a game's logo with Coil's AsyncImage, or the caller's fallback content when there is no
 * logo URI or the load fails. The GameTile overload only passes the tile's logo URI and title on
 * to the URI overload. That overload builds one remembered request. With a silhouette spec, it
 * stacks a black-tinted copy of the same image under the real logo in a Box. A load error from the
 * real logo sets a remembered flag, so the next composition shows the fallback.
 */
package com.obnelia.launcher.ui.home.strategies

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.size.Size
import com.obnelia.launcher.ui.designsystem.style.LogoSilhouetteSpec
import com.obnelia.launcher.ui.designsystem.style.logoSilhouetteLayer
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.rememberLogoDisplayRequest

@Composable
fun GameLogoImage(
    game: GameTile,
    decodeSize: Size,
    modifier: Modifier = Modifier,
    alignment: Alignment = Alignment.Center,
    silhouetteSpec: LogoSilhouetteSpec? = null,
    fallback: @Composable () -> Unit,
) {
    GameLogoImage(
        logoUri = game.logoUri,
        contentDescription = game.title,
        decodeSize = decodeSize,
        modifier = modifier,
        alignment = alignment,
        silhouetteSpec = silhouetteSpec,
        fallback = fallback,
    )
}

@Composable
fun GameLogoImage(
    logoUri: String?,
    contentDescription: String,
    decodeSize: Size,
    modifier: Modifier = Modifier,
    alignment: Alignment = Alignment.Center,
    silhouetteSpec: LogoSilhouetteSpec? = null,
    fallback: @Composable () -> Unit,
) {
    val context = LocalContext.current
    // Reset when the logo changes; set once loading the logo fails.
    var failed by remember(logoUri) { mutableStateOf(false) }
    // This check runs before any request is built, so nothing is loaded for a null or blank URI,
    // or after a failure for the same URI.
    if (logoUri.isNullOrBlank() || failed) {
        fallback()
        return
    }
    // The shadow and the logo both use this one request, so they draw the same source at
    // decodeSize.
    val request = rememberLogoDisplayRequest(context, logoUri, decodeSize)
    if (silhouetteSpec != null) {
        // Both layers fill the Box through matchParentSize, so the shadow covers the same bounds
        // as the logo and is drawn beneath it because it comes first.
        Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
            LogoSilhouetteShadow(request, alignment, silhouetteSpec)
            LogoImage(
                request = request,
                contentDescription = contentDescription,
                alignment = alignment,
                onError = { failed = true },
                modifier = Modifier.matchParentSize(),
            )
        }
    } else {
        LogoImage(
            request = request,
            contentDescription = contentDescription,
            alignment = alignment,
            onError = { failed = true },
            modifier = modifier,
        )
    }
}

@Composable
private fun LogoImage(
    request: ImageRequest,
    contentDescription: String,
    alignment: Alignment,
    onError: () -> Unit,
    modifier: Modifier,
) {
    // Fit shows the whole logo without cropping; alignment places it within any spare space.
    AsyncImage(
        model = request,
        contentDescription = contentDescription,
        modifier = modifier,
        alignment = alignment,
        contentScale = ContentScale.Fit,
        filterQuality = FilterQuality.High,
        onError = { onError() },
    )
}

@Composable
private fun BoxScope.LogoSilhouetteShadow(
    request: ImageRequest,
    alignment: Alignment,
    spec: LogoSilhouetteSpec,
) {
    // The null description keeps this decorative layer out of accessibility, and the black tint at
    // spec.alpha turns the logo into a silhouette.
    AsyncImage(
        model = request,
        contentDescription = null,
        modifier = Modifier
            .matchParentSize()
            .logoSilhouetteLayer(spec),
        alignment = alignment,
        contentScale = ContentScale.Fit,
        alpha = spec.alpha,
        colorFilter = ColorFilter.tint(Color.Black),
    )
}
