package com.obnelia.launcher

import android.content.Intent
import com.obnelia.launcher.AppTestSupport.idle
import com.obnelia.launcher.AppTestSupport.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The start (wizard on a first run, home once set up, a newer release offered) and a navigate intent reaching the home screen. */
@RunWith(RobolectricTestRunner::class)
class MainActivityJobTest : AppTestSupport.AppTest() {
    private val setupPrefs = RuntimeEnvironment.getApplication().getSharedPreferences("setup_prefs", 0)

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }

    @Test
    fun firstRunShowsTheWizardsWelcomeStep() {
        val texts = texts(start().get().window.decorView)

        assertTrue(texts.toString(), "Welcome · 1/4" in texts && "Start" in texts)
        assertEquals("Welcome", setupPrefs.getString("onboarding_phase", null))
    }

    @Test
    fun setUpStartShowsHomeAndASettingsIntentOpensSettings() {
        setupPrefs.edit().putString("onboarding_phase", "Complete").putInt("onboarding_order_version", 3).commit()
        val controller = start()
        val home = texts(controller.get().window.decorView)
        assertTrue(home.toString(), "No platforms yet" in home)
        assertFalse(home.toString(), "Start" in home)

        controller.newIntent(Intent(MainActivity.ACTION_NAVIGATE).putExtra(MainActivity.EXTRA_NAV_TARGET, MainActivity.NAV_TARGET_SETTINGS))
        idle()

        val settings = texts(controller.get().window.decorView)
        assertTrue(settings.toString(), "Settings" in settings && "Media folder" in settings)
    }

    @Test
    fun aNewerReleaseFoundAtStartIsOfferedAndItsDownloadOpensTheApk() {
        val server = AppTestSupport.startStubServer()
        try {
            setupPrefs.edit().putString("onboarding_phase", "Complete").putInt("onboarding_order_version", 3).commit()
            val root = start().get().window.decorView
            AppTestSupport.await { texts(root).takeIf { "Update available" in it } }
            assertTrue("Version 0.7.0" in texts(root))

            AppTestSupport.click(root, "Download")

            val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, opened.action)
            assertTrue(opened.dataString!!.endsWith("/launcher-0.7.0.apk"))
            idle()
            assertFalse("Update available" in texts(root))
        } finally {
            AppTestSupport.stopStubServer(server)
        }
    }
}
