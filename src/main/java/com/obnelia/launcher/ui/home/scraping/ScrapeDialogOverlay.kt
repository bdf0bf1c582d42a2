package com.obnelia.launcher.ui.home.scraping

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.home.ScrapeMode
import com.obnelia.launcher.ui.home.viewmodels.PlatformScrapeInfo

/**
 * Where a settings tab hands its scrape dialog request: the screen that provides it shows the
 * request in a [ScrapeDialogOverlay] above its content, and `null` closes the dialog. Without a
 * provider no dialog is shown.
 */
val LocalScrapeDialogHost = staticCompositionLocalOf<((ScrapeDialogRequest?) -> Unit)?> { null }

/**
 * Shows one [ScrapeDialogRequest]: a dimmed full-screen shell that closes on an outside tap or
 * Back, around a card with the target, the media types, the game count and the actions.
 */
@Composable
fun ScrapeDialogOverlay(request: ScrapeDialogRequest, playSound: SoundManager) {
    val dismiss = {
        playSound.playBackSound()
        request.onDismiss()
    }
    BackHandler(onBack = dismiss)
    val shellTap = remember(request) { ScrapeDialogShellTapHandler(dismiss) }
    val content = remember(request) {
        ScrapeDialogShellContent(
            content = { requestDismiss -> ScrapeDialogCard(request, playSound, requestDismiss) },
            requestDismiss = dismiss,
        )
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.6f))
            .pointerInput(request) { with(shellTap) { invoke() } },
        contentAlignment = Alignment.Center,
    ) {
        Box(
            modifier = Modifier
                .widthIn(max = 480.dp)
                .padding(24.dp)
                .background(MaterialTheme.colorScheme.surface, MaterialTheme.shapes.large)
                .pointerInput(Unit) { with(ScrapeDialogShellNoOpTapHandler) { invoke() } }
                .padding(24.dp),
        ) {
            with(content) { invoke() }
        }
    }
}

@Composable
private fun ScrapeDialogCard(
    request: ScrapeDialogRequest,
    playSound: SoundManager,
    requestDismiss: () -> Unit,
) {
    val firstAction = remember { FocusRequester() }
    val title = when (request) {
        is ScrapeDialogRequest.Platform -> request.platformName
        is ScrapeDialogRequest.PlatformConfirm -> request.platformName
        is ScrapeDialogRequest.AllPlatforms, is ScrapeDialogRequest.AllPlatformsConfirm ->
            stringResource(R.string.scraping_all_platforms)
    }
    val mediaTypes = when (request) {
        is ScrapeDialogRequest.Platform -> request.enabledMediaTypes
        is ScrapeDialogRequest.PlatformConfirm -> request.enabledMediaTypes
        is ScrapeDialogRequest.AllPlatforms -> request.enabledMediaTypes
        is ScrapeDialogRequest.AllPlatformsConfirm -> request.enabledMediaTypes
    }
    // The counts are only asked for by the mode-choice requests, once per request.
    val info by produceState<PlatformScrapeInfo?>(null, request) {
        value = when (request) {
            is ScrapeDialogRequest.Platform -> request.getPlatformScrapeInfo()
            is ScrapeDialogRequest.AllPlatforms -> request.getAllPlatformsScrapeInfo()
            else -> null
        }
    }
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(text = title, style = MaterialTheme.typography.titleLarge)
        if (mediaTypes.isNotEmpty()) {
            Text(text = mediaTypes.joinToString(", "), style = MaterialTheme.typography.bodyMedium)
        }
        info?.let { counts ->
            Text(
                text = if (request is ScrapeDialogRequest.AllPlatforms) {
                    AllPlatformsCountLabel(counts)
                } else {
                    PlatformCountLabel(counts)
                },
                style = MaterialTheme.typography.bodySmall,
            )
        }
        when (request) {
            is ScrapeDialogRequest.Platform, is ScrapeDialogRequest.AllPlatforms -> {
                val onStart = when (request) {
                    is ScrapeDialogRequest.Platform -> request.onStartScraping
                    is ScrapeDialogRequest.AllPlatforms -> request.onStartScraping
                    else -> return@Column
                }
                ScrapeMode.entries.forEachIndexed { index, mode ->
                    Button(
                        onClick = {
                            playSound.playSelectionSound()
                            onStart(mode)
                        },
                        modifier = if (index == 0) Modifier.focusRequester(firstAction) else Modifier,
                    ) {
                        Text(stringResource(mode.labelRes()))
                    }
                }
            }
            is ScrapeDialogRequest.PlatformConfirm, is ScrapeDialogRequest.AllPlatformsConfirm -> {
                val onConfirm = when (request) {
                    is ScrapeDialogRequest.PlatformConfirm -> request.onConfirm
                    is ScrapeDialogRequest.AllPlatformsConfirm -> request.onConfirm
                    else -> return@Column
                }
                Button(
                    onClick = {
                        playSound.playSelectionSound()
                        onConfirm()
                    },
                    modifier = Modifier.focusRequester(firstAction),
                ) {
                    Text(stringResource(R.string.game_media_scrape_action_apply))
                }
            }
        }
        OutlinedButton(onClick = requestDismiss) {
            Text(stringResource(R.string.cancel))
        }
    }
    LaunchedEffect(request) {
        runCatching { firstAction.requestFocus() }
    }
}

/** Label of a mode's start button. */
private fun ScrapeMode.labelRes(): Int = when (this) {
    ScrapeMode.MISSING_ONLY -> R.string.scraping_batch_title
    ScrapeMode.RESCRAPE_ALL -> R.string.external_action_rescan
}
