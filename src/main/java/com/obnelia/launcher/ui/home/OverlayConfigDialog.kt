package com.obnelia.launcher.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import com.obnelia.launcher.R
import com.obnelia.launcher.data.models.OverlayPreset
import com.obnelia.launcher.data.models.OverlaySaveRequest
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.domain.theme.OverlayFitMode
import kotlinx.coroutines.launch

private const val OVERLAY_SCALE_MIN = 0.5f
private const val OVERLAY_SCALE_MAX = 2f
private const val OVERLAY_OFFSET_LIMIT = 0.5f

/**
 * The overlay editor: shows the platform's preview cover under the overlay image being edited and
 * lets the user size and place the overlay, then saves it for the platform, as an adjusted copy of
 * a pack entry, or into the overlay library under a name. The seeds decide the starting image and
 * adjustments: a pack or library seed first, then a built-in preset, then a picked file, and
 * otherwise the platform's stored overlay.
 */
@Suppress("LongParameterList")
@Composable
internal fun OverlayConfigDialog(
    platform: PlatformWithDetails,
    onDismiss: () -> Unit,
    onSave: suspend (OverlaySaveRequest) -> Result<Unit>,
    onLoadPreviewCover: suspend (String) -> String?,
    seedPreset: OverlayPreset? = null,
    seedFileUri: String? = null,
    packSeed: PackOverlaySeed? = null,
    hideDevBypassSoft: Boolean = false,
    onSaveAdjustedPackAsCustom: (suspend (OverlaySaveRequest) -> Result<Unit>)? = null,
    onCreateLibraryOverlay: (suspend (OverlaySaveRequest, String) -> Result<Unit>)? = null,
    onNextLibraryOverlayName: suspend () -> String = { "" },
    onLoadLibraryOptions: suspend () -> List<String> = { emptyList() },
    onToggleSearch: () -> Unit = {},
    onForkLibraryOverlay: (suspend (OverlaySaveRequest, String) -> Result<Unit>)? = null,
    duplicateNamePlaceholder: String? = null,
    nameOverride: String? = null,
    onRenameLibraryOverlay: (suspend (String) -> Result<Unit>)? = null,
    onBack: () -> Unit = onDismiss,
) {
    val stored = platform.platform
    val seedConfig = packSeed?.config
    // Starting adjustments: the seed's own config, else the preset's, else the platform's stored
    // values.
    val initialScaleX = seedConfig?.scaleX ?: seedPreset?.scaleX ?: stored.overlayScaleX
    val initialScaleY = seedConfig?.scaleY ?: seedPreset?.scaleY ?: stored.overlayScaleY
    val initialOffsetX = seedConfig?.offsetX ?: seedPreset?.offsetX ?: stored.overlayOffsetX
    val initialOffsetY = seedConfig?.offsetY ?: seedPreset?.offsetY ?: stored.overlayOffsetY
    var scaleX by remember(platform.platform.id, packSeed, seedPreset) { mutableFloatStateOf(initialScaleX) }
    var scaleY by remember(platform.platform.id, packSeed, seedPreset) { mutableFloatStateOf(initialScaleY) }
    var offsetX by remember(platform.platform.id, packSeed, seedPreset) { mutableFloatStateOf(initialOffsetX) }
    var offsetY by remember(platform.platform.id, packSeed, seedPreset) { mutableFloatStateOf(initialOffsetY) }
    val preserveAspectRatio = seedConfig?.preserveAspectRatio ?: stored.overlayPreserveAspectRatio
    val overlayImage: Any? = packSeed?.imageUri ?: seedPreset?.drawableRes ?: seedFileUri ?: stored.overlayUri
    val maskUri = packSeed?.maskUri ?: stored.overlayMaskUri

    var previewCover by remember(platform.platform.id) { mutableStateOf<String?>(null) }
    LaunchedEffect(platform.platform.id) { previewCover = onLoadPreviewCover(platform.platform.id) }

    // The library name field is shown for library saves (create / fork) and renames.
    val offersName = onCreateLibraryOverlay != null || onForkLibraryOverlay != null || onRenameLibraryOverlay != null
    var name by remember(nameOverride) { mutableStateOf(nameOverride.orEmpty()) }
    var takenNames by remember { mutableStateOf(emptyList<String>()) }
    LaunchedEffect(offersName) {
        if (!offersName) return@LaunchedEffect
        takenNames = onLoadLibraryOptions()
        if (name.isBlank()) name = onNextLibraryOverlayName()
    }
    val resolvedName = resolveLibraryOverlayName(name, duplicateNamePlaceholder.orEmpty())
    val nameTaken = offersName && resolvedName != nameOverride &&
        isLibraryOverlayNameTaken(name, duplicateNamePlaceholder.orEmpty(), takenNames, nameOverride)

    val scope = rememberCoroutineScope()
    var busy by remember { mutableStateOf(false) }
    val request = OverlaySaveRequest(
        platformId = stored.id,
        overlaySourceUri = packSeed?.imageUri ?: seedFileUri ?: if (seedPreset == null) stored.overlayUri else null,
        overlayPreset = seedPreset,
        overlayMaskSourceUri = maskUri,
        enabled = true,
        scaleX = scaleX,
        scaleY = if (preserveAspectRatio) scaleX * (initialScaleY / initialScaleX.coerceAtLeast(0.01f)) else scaleY,
        offsetX = offsetX,
        offsetY = offsetY,
        maskRoundness = seedConfig?.maskRoundness ?: stored.overlayMaskRoundness,
        spinEnabled = seedConfig?.spinEnabled ?: stored.overlaySpinEnabled,
        spinOverlayEnabled = seedConfig?.spinOverlayEnabled ?: stored.overlaySpinOverlayEnabled,
        preserveAspectRatio = preserveAspectRatio,
        fitMode = seedConfig?.fitMode ?: OverlayFitMode.fromStorage(stored.overlayFitMode),
        overlayCoverAspectRatio = seedConfig?.coverAspectRatio ?: stored.overlayCoverAspectRatio ?: (2f / 3f),
        overlayAspectRatio = seedConfig?.frameAspectRatio ?: stored.overlayAspectRatio,
    )
    // Runs one save path; the dialog closes only when the save succeeded.
    val runSave: (suspend () -> Result<Unit>) -> Unit = { save ->
        if (!busy) {
            busy = true
            scope.launch {
                val result = save()
                busy = false
                if (result.isSuccess) onDismiss()
            }
        }
    }

    Dialog(
        onDismissRequest = onBack,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth(0.92f)
                .fillMaxHeight(0.9f)
                .alpha(if (hideDevBypassSoft) 0f else 1f)
                .clip(RoundedCornerShape(16.dp))
                .background(MaterialTheme.colorScheme.surface)
                .padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Preview: the platform's sample cover with the overlay drawn over it at the current
            // size and position (offsets are fractions of the preview box).
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .background(Color.Black, RoundedCornerShape(12.dp)),
                contentAlignment = Alignment.Center,
            ) {
                Box(modifier = Modifier.fillMaxHeight(0.8f).aspectRatio(request.overlayCoverAspectRatio)) {
                    if (previewCover != null) {
                        AsyncImage(
                            model = previewCover,
                            contentDescription = null,
                            contentScale = ContentScale.Crop,
                            modifier = Modifier.fillMaxSize(),
                        )
                    }
                    if (overlayImage != null) {
                        AsyncImage(
                            model = overlayImage,
                            contentDescription = stringResource(R.string.overlay_applied_content_description, stored.displayName),
                            contentScale = ContentScale.Fit,
                            modifier = Modifier
                                .fillMaxSize()
                                .graphicsLayer {
                                    this.scaleX = request.scaleX
                                    this.scaleY = request.scaleY
                                    translationX = request.offsetX * size.width
                                    translationY = request.offsetY * size.height
                                },
                        )
                    }
                }
            }
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text(
                    text = nameOverride ?: stringResource(R.string.overlay_dialog_title, stored.displayName),
                    style = MaterialTheme.typography.titleLarge,
                )
                OverlayAdjustSlider(
                    label = stringResource(R.string.slide_layout_editor_status_percent),
                    value = scaleX,
                    range = OVERLAY_SCALE_MIN..OVERLAY_SCALE_MAX,
                    onValueChange = { scaleX = it },
                )
                if (!preserveAspectRatio) {
                    OverlayAdjustSlider(
                        label = stringResource(R.string.quick_options_carousel_height),
                        value = scaleY,
                        range = OVERLAY_SCALE_MIN..OVERLAY_SCALE_MAX,
                        onValueChange = { scaleY = it },
                    )
                }
                OverlayAdjustSlider(
                    label = stringResource(R.string.quick_options_carousel_horizontal),
                    value = offsetX,
                    range = -OVERLAY_OFFSET_LIMIT..OVERLAY_OFFSET_LIMIT,
                    onValueChange = { offsetX = it },
                )
                OverlayAdjustSlider(
                    label = stringResource(R.string.quick_options_carousel_vertical),
                    value = offsetY,
                    range = -OVERLAY_OFFSET_LIMIT..OVERLAY_OFFSET_LIMIT,
                    onValueChange = { offsetY = it },
                )
                TextButton(onClick = {
                    scaleX = initialScaleX
                    scaleY = initialScaleY
                    offsetX = initialOffsetX
                    offsetY = initialOffsetY
                }) { Text(stringResource(R.string.overlay_reset_adjustments_button)) }
                if (offersName) {
                    OutlinedTextField(
                        value = name,
                        onValueChange = { name = it },
                        label = { Text(stringResource(R.string.overlay_name_label)) },
                        placeholder = duplicateNamePlaceholder?.let { { Text(it) } },
                        isError = nameTaken,
                        supportingText = if (nameTaken) {
                            { Text(stringResource(R.string.overlay_name_taken_error)) }
                        } else {
                            null
                        },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    TextButton(onClick = onToggleSearch) { Text(stringResource(R.string.search_placeholder)) }
                    TextButton(onClick = onBack) { Text(stringResource(R.string.settings_back)) }
                    TextButton(onClick = onDismiss) { Text(stringResource(R.string.overlay_cancel_button)) }
                    TextButton(
                        enabled = !busy && !nameTaken,
                        onClick = {
                            val rename = onRenameLibraryOverlay
                            val fork = onForkLibraryOverlay
                            val create = onCreateLibraryOverlay
                            val adjusted = onSaveAdjustedPackAsCustom
                            runSave {
                                when {
                                    // A changed name on a library entry renames it, then saves
                                    // the adjustments under it.
                                    rename != null && nameOverride != null && resolvedName != nameOverride ->
                                        rename(resolvedName).fold({ onSave(request) }, { Result.failure(it) })
                                    fork != null && resolvedName != nameOverride -> fork(request, resolvedName)
                                    create != null && offersName && name.isNotBlank() -> create(request, resolvedName)
                                    adjusted != null && packSeed != null -> adjusted(request)
                                    else -> onSave(request)
                                }
                            }
                        },
                    ) { Text(stringResource(R.string.overlay_save_button)) }
                }
            }
        }
    }
}

@Composable
private fun OverlayAdjustSlider(
    label: String,
    value: Float,
    range: ClosedFloatingPointRange<Float>,
    onValueChange: (Float) -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(text = label, style = MaterialTheme.typography.labelLarge)
        Slider(
            value = value.coerceIn(range.start, range.endInclusive),
            onValueChange = onValueChange,
            valueRange = range,
        )
    }
}
