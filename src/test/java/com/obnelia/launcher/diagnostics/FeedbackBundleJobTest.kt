package com.obnelia.launcher.diagnostics

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.obnelia.launcher.AppTestSupport
import java.util.zip.ZipInputStream
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Settings › System › send feedback: the diagnostics bundle is written and shared through the app's file
 * provider, holding the report text and the app's recent events.
 */
@RunWith(RobolectricTestRunner::class)
class FeedbackBundleJobTest : AppTestSupport.AppTest() {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun feedbackBundleIsSharedWithTheReportAndRecentEvents() {
        shadowOf(Looper.getMainLooper()).idle()
        // The System section's share action (a private function the section's button calls).
        val share = Class.forName("com.obnelia.launcher.ui.home.settings.sections.SystemSettingsSectionKt").declaredMethods
            .single { it.name == "shareFeedbackBundle" }.apply { isAccessible = true }
        runBlocking { suspendCoroutineUninterceptedOrReturn<Any?> { share.invoke(null, app, "The carousel froze", it) } }

        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(listOf(Intent.ACTION_SEND, "application/zip", "The carousel froze"),
            listOf(send.action, send.type, send.getStringExtra(Intent.EXTRA_TEXT)))
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("content://com.obnelia.launcher.fileprovider/feedback/obnelia_diagnostics.zip", uri.toString())
        val entries = ZipInputStream(app.contentResolver.openInputStream(uri)!!).use { zip ->
            generateSequence { zip.nextEntry }.associate { it.name to zip.readBytes().decodeToString() }
        }
        assertEquals(listOf("feedback_body.txt", "report_metadata.txt", "recent_events.txt", "last_crash.txt",
            "last_crash_logcat.txt", "logcat_current_pid.txt", "logcat_app_scope.txt", "capture_notes.txt"), entries.keys.toList())
        assertEquals("The carousel froze", entries["feedback_body.txt"])
        assertTrue(entries["recent_events.txt"]!!, entries["recent_events.txt"]!!.contains("App started version="))
        assertTrue(entries["report_metadata.txt"]!!.contains("packageName=com.obnelia.launcher"))
    }
}
