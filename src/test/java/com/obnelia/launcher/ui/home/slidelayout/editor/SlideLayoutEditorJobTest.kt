package com.obnelia.launcher.ui.home.slidelayout.editor

import android.app.Application
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Rect
import com.obnelia.launcher.AppTestSupport
import com.obnelia.launcher.data.themes.SlideLayoutThemeCanvasStore
import com.obnelia.launcher.ui.home.PlatformCardForeground
import com.obnelia.launcher.ui.home.slidelayout.SlideCanvasDefaults
import com.obnelia.launcher.ui.home.slidelayout.SlideLayoutEditorSessionStore
import com.obnelia.launcher.ui.home.slidelayout.SlideLayoutJson
import com.obnelia.launcher.ui.home.slidelayout.SlideLayoutParseResult
import com.obnelia.launcher.ui.home.slidelayout.SlideLayoutStore
import com.obnelia.launcher.ui.home.slidelayout.SlideSurface
import com.obnelia.launcher.ui.home.slidelayout.SlideWidgetAddress
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The slide layout editor: opened on the built-in layout, an element removed, saved to slide-layout.json and read back. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SlideLayoutEditorJobTest {
    /** The store caches what it read for the process; the next test starts without this override. */
    @After
    fun removeOverride() {
        runBlocking { SlideLayoutStore.saveOverride(RuntimeEnvironment.getApplication(), SlideSurface.Primary, null) }
    }

    @Test
    fun editedLayoutIsSavedAndReadBack() {
        val app: Application = RuntimeEnvironment.getApplication()
        val builtIn = SlideCanvasDefaults.reference(PlatformCardForeground.Logo)
        var finished = false
        val inputs = SlideLayoutEditorHostInputs(
            defaultDocumentFor = { _, _ -> builtIn }, onOpening = {}, onFinished = { finished = true },
            wallPreview = {}, wallSlideScreen = WallSlideScreen.ThisWindow,
        )
        val store = SlideLayoutEditorSessionStore()
        val host = SlideLayoutEditorHost(store, mutableStateOf(inputs), CoroutineScope(Dispatchers.Main), app,
            mutableStateMapOf<SlideWidgetAddress, Rect>(), mutableStateOf(null))

        host.open(SlideSurface.Primary)
        AppTestSupport.awaitMain("session open") { host.session != null }
        val session = host.session!!
        assertEquals(builtIn, session.state.document)
        session.applyKey(EditorKey.X) { _, _, _ -> fail("removing does not end the edit") }
        session.applyKey(EditorKey.B) { document, dirty, default -> host.finish(SlideSurface.Primary, document, dirty, default) }
        AppTestSupport.awaitMain("saved") { finished }

        val saved = session.state.document
        assertNotEquals(builtIn, saved)
        assertEquals(null, store.session)
        val file = File(app.getExternalFilesDir(null), "slide-layout.json")
        assertEquals(saved, (SlideLayoutJson.fromJson(file.readText()) as SlideLayoutParseResult.Success).document)
        assertEquals(saved, runBlocking { SlideLayoutStore.loadOverride(app, SlideSurface.Primary) })
        assertEquals(SlideLayoutJson.toJson(saved), runBlocking { SlideLayoutThemeCanvasStore(app).currentJson(SlideSurface.Primary) })
    }
}
