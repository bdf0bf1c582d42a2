package com.obnelia.launcher.ui.home.slidelayout.editor

import android.view.KeyEvent
import com.obnelia.launcher.AppTestSupport
import com.obnelia.launcher.ui.home.slidelayout.SlideElementKind
import com.obnelia.launcher.ui.home.slidelayout.SlideLayoutJson
import com.obnelia.launcher.ui.home.slidelayout.SlideLayoutParseResult
import com.obnelia.launcher.ui.home.slidelayout.SlideSurface
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The wall's slide layout editor, requested through the app's session store as the wall's settings popup does, opens
 * over the home screen on the layout the wall settings give, takes the controller keys and saves the edited layout.
 */
@RunWith(RobolectricTestRunner::class)
class SlideLayoutEditorRequestJobTest : AppTestSupport.AppTest() {
    @Test
    fun requestedEditorOpensOverHomeAndSavesTheEditedLayout() {
        val activity = AppTestSupport.startHome("nes/Rally (Europe).nes")
        val store = activity.slideLayoutEditorSessionStore

        store.requestEditor(SlideSurface.Wall)
        val session = AppTestSupport.awaitClock { store.session }
        AppTestSupport.awaitClock { AppTestSupport.texts(activity.window.decorView).takeIf { "Done" in it } }
        val opened = session.state.document
        assertEquals(listOf(SlideElementKind.Logo, SlideElementKind.Covers), opened.elements.map { it.kind })

        // X removes the selected element (once the editor has the focus), B ends the edit and saves it.
        AppTestSupport.awaitClock { AppTestSupport.press(activity, KeyEvent.KEYCODE_BUTTON_X); session.state.dirty.takeIf { it } }
        val edited = session.state.document
        AppTestSupport.press(activity, KeyEvent.KEYCODE_BUTTON_B)
        AppTestSupport.awaitClock { (store.session == null && "Done" !in AppTestSupport.texts(activity.window.decorView)).takeIf { it } }

        val file = File(activity.getExternalFilesDir(null), "slide-layout.wall.json")
        assertEquals(edited, (SlideLayoutJson.fromJson(file.readText()) as SlideLayoutParseResult.Success).document)
        assertEquals(opened.elements.size - 1, edited.elements.size)
    }
}
