package com.obnelia.launcher.ui.home

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import com.obnelia.launcher.AppTestSupport
import com.obnelia.launcher.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The home screen's quick options: the popup of the games view, its draft saved for the platform, and its dismissal. */
@RunWith(RobolectricTestRunner::class)
class QuickOptionsJobTest : AppTestSupport.AppTest() {
    /** A request left pending (a failed step) would be performed by the next test's home screen. */
    @After
    fun close() {
        ExternalNavRequests.pending?.let(ExternalNavRequests::consume)
    }

    @Test
    fun aNavigateRequestOpensTheQuickOptionsWhoseSaveForThePlatformStoresItsOverride() {
        val activity = AppTestSupport.startHome("nes/Star Quest (USA).nes", "nes/Rally (Europe).nes", "snes/Mario (USA).sfc")
        val root = activity.window.decorView
        val settings = activity.settingsViewModel
        val title = activity.getString(R.string.quick_options_carousel_title)
        fun shown(visible: Boolean) = AppTestSupport.awaitClock { Unit.takeIf { (title in AppTestSupport.texts(root)) == visible } }

        ExternalNavRequests.request(ExternalNavRequest.OpenQuickOptions)
        shown(true)
        assertEquals(null, ExternalNavRequests.pending)
        val draft = settings.settingsUiState.value.viewSettingsDraft!!
        val outline = settings.settingsUiState.value.carouselLayoutConfig.showCardOutline

        // A change goes into the draft; saving it for the platform stores it as the platform's override and closes.
        val outlineLabel = activity.getString(R.string.quick_options_focus_outline)
        AppTestSupport.click(root, outlineLabel)
        // The popup shows the draft (its switch turned) before the save reads the draft's changes.
        AppTestSupport.awaitClock {
            AppTestSupport.nodes(root).firstOrNull { outlineLabel in it.config.getOrElse(SemanticsProperties.ContentDescription) { emptyList() } }
                ?.config?.getOrNull(SemanticsProperties.ToggleableState)?.takeIf { it == ToggleableState(!outline) }
        }
        AppTestSupport.click(root, activity.getString(R.string.quick_options_hint_save_for_platform, draft.platformName))
        val stored = AppTestSupport.awaitClock {
            runBlocking { AppTestSupport.database().platformViewConfigDao().getViewConfig(draft.platformId!!) }
        }
        assertEquals(!outline, stored.carouselShowCardOutline)
        shown(false)

        // A dismiss request closes the popup and drops its draft.
        ExternalNavRequests.request(ExternalNavRequest.OpenQuickOptions)
        shown(true)
        ExternalNavRequests.request(ExternalNavRequest.DismissOverlays)
        shown(false)
        assertEquals(null, ExternalNavRequests.pending)
        assertEquals(null, settings.settingsUiState.value.viewSettingsDraft)
    }

    @Test
    fun inThePlatformBrowserTheRequestOpensThePlatformBrowsersQuickOptions() {
        val activity = AppTestSupport.startHome("nes/Rally (Europe).nes", "snes/Mario (USA).sfc")
        val root = activity.window.decorView
        val settings = activity.settingsViewModel
        val title = activity.getString(when (settings.settingsUiState.value.platformBrowserViewMode) {
            PlatformBrowserViewMode.Slides -> R.string.platform_browser_slides_settings_title
            PlatformBrowserViewMode.Grid -> R.string.platform_browser_grid_settings_title
        })
        fun shown(visible: Boolean) = AppTestSupport.awaitClock { Unit.takeIf { (title in AppTestSupport.texts(root)) == visible } }

        settings.setEnablePlatformBrowser(true)
        AppTestSupport.awaitClock { settings.settingsUiState.value.enablePlatformBrowser.takeIf { it } }
        ExternalNavRequests.request(ExternalNavRequest.ShowPlatformBrowser)
        AppTestSupport.awaitClock { Unit.takeIf { activity.homeViewModel.browsingLevel.value == BrowsingLevel.Platforms } }
        AppTestSupport.idle(1000) // the browser fades in
        ExternalNavRequests.request(ExternalNavRequest.OpenQuickOptions)
        shown(true)
        ExternalNavRequests.request(ExternalNavRequest.DismissOverlays)
        shown(false)
        assertEquals(null, ExternalNavRequests.pending)
    }
}
