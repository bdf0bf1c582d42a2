package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage
import com.obnelia.launcher.managers.DualScreenManager
import com.obnelia.launcher.ui.home.slidelayout.SlideSurface
import com.obnelia.launcher.ui.home.slidelayout.WholeWindowSlideShadow

/**
 * The layout editor's live "game is running" preview: the real [WallGameContent] rendered
 * full-size over the optional background image, behind the shared whole-window shadow scrim.
 * Static — no-op openAchievements.
 */
@Composable
fun WallGameLayoutEditorPreview(
    info: DualScreenManager.GameInfo?,
    settings: WallGameSettings,
    backgroundUri: @Composable () -> String?,
) {
    Box(modifier = Modifier.fillMaxSize()) {
        // Invoked inside the Box's composition, so the lambda may itself read composable state.
        val heroUri = backgroundUri()
        // With no URI the image is skipped and the scrim and content render alone.
        if (heroUri != null) {
            AsyncImage(
                model = heroUri,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }
        // One whole-window scrim covering the full body.
        WholeWindowSlideShadow(SlideSurface.WallGame, paneVisible = true, false)
        // Drawn last so it sits above both image and scrim; achievement taps do nothing here.
        WallGameContent(info = info, settings = settings, onOpenAchievements = {})
    }
}
