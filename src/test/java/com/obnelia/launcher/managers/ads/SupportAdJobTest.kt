package com.obnelia.launcher.managers.ads

import android.os.Looper
import com.obnelia.launcher.AppTestSupport
import com.obnelia.launcher.MainActivity
import com.obnelia.launcher.R
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Settings › Support › watch an ad: consent is asked first (the consent stand-in requires none), and with no ad
 * network in the build the screen tells the user that no ad is available.
 */
@RunWith(RobolectricTestRunner::class)
class SupportAdJobTest : AppTestSupport.AppTest() {
    @Test
    fun rewardedAdRequestPassesConsentAndReportsNoAdOnScreen() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.settingsViewModel.watchSupportAd(activity)
        // The ad flow runs on the app's background scope; its message reaches the screen through the main looper.
        AppTestSupport.awaitMain("message shown") { ShadowToast.getTextOfLatestToast() != null }

        assertEquals(activity.getString(R.string.ad_message_unavailable), ShadowToast.getTextOfLatestToast())
    }
}
