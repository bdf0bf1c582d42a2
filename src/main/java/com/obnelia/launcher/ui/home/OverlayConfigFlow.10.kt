/*
 * Supports the overlay configuration screen with a cover aspect-ratio resolver, a left/right grid
 * wrap key handler, conversions from a platform or a preset into OverlayConfig, and plain setters
 * for MutableState holders. The aspect composable first shows the cached or fallback ratio, then
 * decodes the cover in the background and updates its state, which recomposes the caller.
 */
package com.obnelia.launcher.ui.home

import android.net.Uri
import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import coil.Coil
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.data.models.OverlayPreset
import com.obnelia.launcher.domain.theme.OverlayConfig
import com.obnelia.launcher.domain.theme.OverlayFitMode
import com.obnelia.launcher.domain.theme.OverlayLibraryOption
import com.obnelia.launcher.domain.theme.OverlayPickerOption
import com.obnelia.launcher.domain.theme.OverlaySelection

@Composable
fun rememberDecodedCoverAspect(
    coverCacheUri: String?,
    fallbackAspect: Float
): Float {
    val context = LocalContext.current
    // Keyed on both inputs, so a new uri or fallback resets the state, and starting from the cache
    // avoids briefly showing the fallback for covers already measured.
    val aspect = remember(coverCacheUri, fallbackAspect) {
        mutableStateOf(CoverAspectRatioCache.get(coverCacheUri) ?: fallbackAspect)
    }
    // Keyed only on the uri, so a changed fallback alone does not trigger another decode.
    LaunchedEffect(coverCacheUri) {
        // A null or blank uri keeps the initial value and skips decoding entirely.
        val uri = coverCacheUri?.takeIf { it.isNotBlank() } ?: return@LaunchedEffect
        CoverAspectRatioCache.get(uri)?.let {
            aspect.value = it
            return@LaunchedEffect
        }

        // Decode a small version of the cover to learn its aspect ratio; any failure leaves the current value.
        val result = runCatching {
            val imageLoader = Coil.imageLoader(context)
            val request = ImageRequest.Builder(context)
                .data(Uri.parse(uri))
                .size(256)
                .build()
            imageLoader.execute(request)
        }.getOrNull() as? SuccessResult
        val drawable = result?.drawable ?: return@LaunchedEffect
        // The ratio is read back from the cache rather than computed here, so the state only takes
        // what the cache actually stored; if nothing is stored, the value stays as it was.
        CoverAspectRatioCache.record(uri, drawable.intrinsicWidth, drawable.intrinsicHeight)
        CoverAspectRatioCache.get(uri)?.let { cachedAspect -> aspect.value = cachedAspect }
    }
    // Reading the state value here subscribes the caller, so it recomposes when the background
    // decode updates it.
    return aspect.value
}

/**
 * Only KeyDown events for D-pad right or left are considered, and the event is consumed only when
 * a wrap target exists, so all other keys and moves fall through to normal focus traversal.
 */
internal fun Modifier.overlayGridWrapKeys(
    index: Int,
    itemCount: Int,
    onWrapFocus: (Int) -> Unit
): Modifier = onPreviewKeyEvent { event ->
    if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
    val forward = when (event.nativeKeyEvent.keyCode) {
        AndroidKeyEvent.KEYCODE_DPAD_RIGHT -> true
        AndroidKeyEvent.KEYCODE_DPAD_LEFT -> false
        else -> return@onPreviewKeyEvent false
    }
    // The grid is treated as three columns wide, so this must match the column count of the grid
    // using this modifier.
    val target = overlayGridWrapTarget(index, 3, itemCount, forward)
    if (target != null) {
        onWrapFocus(target)
        true
    } else {
        false
    }
}

fun Platform.toManualOverlayConfig(): OverlayConfig {
    // Cover aspect falls back from the overlay-specific value to the platform's aspect and then to
    // 2:3 portrait.
    val coverAspect = overlayCoverAspectRatio ?: aspectRatio ?: 0.6666667f
    return OverlayConfig(
        enabled = overlayEnabled,
        aspectRatio = overlayAspectRatio,
        coverAspectRatio = coverAspect,
        scaleX = overlayScaleX,
        scaleY = overlayScaleY,
        offsetX = overlayOffsetX,
        offsetY = overlayOffsetY,
        maskRoundness = overlayMaskRoundness,
        spinEnabled = overlaySpinEnabled,
        spinOverlayEnabled = overlaySpinOverlayEnabled,
        preserveAspectRatio = overlayPreserveAspectRatio,
        fitMode = OverlayFitMode.fromStorage(overlayFitMode)
    )
}

/**
 * Only scale and offset come from the preset, with aspect preservation forced on; every other
 * field takes the OverlayConfig default.
 */
internal fun OverlayPreset.toOverlayConfig(): OverlayConfig = OverlayConfig(
    scaleX = scaleX,
    scaleY = scaleY,
    offsetX = offsetX,
    offsetY = offsetY,
    preserveAspectRatio = true
)

/**
 * Assigning the value notifies any composable reading this state, and the same holds for the
 * setters below.
 */
internal fun setPickerOptions(state: MutableState<List<OverlayPickerOption>>, value: List<OverlayPickerOption>) {
    state.value = value
}

internal fun setLibraryOptions(state: MutableState<List<OverlayLibraryOption>>, value: List<OverlayLibraryOption>) {
    state.value = value
}

internal fun setSelection(state: MutableState<OverlaySelection>, value: OverlaySelection) {
    state.value = value
}

internal fun setLibraryOption(state: MutableState<OverlayLibraryOption?>, value: OverlayLibraryOption?) {
    state.value = value
}

internal fun setPagePair(state: MutableState<Pair<Int, Int>>, value: Pair<Int, Int>) {
    state.value = value
}

internal fun setStringStateA(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun setActivePicker(state: MutableState<PickerActive>, value: PickerActive) {
    state.value = value
}

internal fun setStringStateB(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun setStringStateC(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun setCopySourcePlatforms(
    state: MutableState<List<OverlayCopySourcePlatform>>,
    value: List<OverlayCopySourcePlatform>
) {
    state.value = value
}

internal fun setStringStateD(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * Takes a non-null requester, so this setter cannot clear the state back to null.
 */
internal fun setRequester(state: MutableState<FocusRequester?>, value: FocusRequester) {
    state.value = value
}
