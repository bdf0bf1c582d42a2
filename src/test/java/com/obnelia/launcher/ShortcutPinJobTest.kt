package com.obnelia.launcher

import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.IPinItemRequest
import android.content.pm.LauncherApps
import android.content.pm.ShortcutInfo
import android.graphics.Rect
import android.os.Bundle
import android.os.UserHandle
import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.data.models.AndroidLaunchUri
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLauncherApps

/** Confirming a shortcut that a Windows-game app pins: it becomes a game of the Windows platform. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShortcutPinJobTest.PinnedShortcuts::class])
class ShortcutPinJobTest : AppTestSupport.AppTest() {
    /**
     * Robolectric's LauncherApps answers no query for pinned shortcuts and starts none: these are the ones pinned so
     * far, and the package and id of each one started.
     */
    @Implements(LauncherApps::class)
    class PinnedShortcuts : ShadowLauncherApps() {
        @Implementation
        public override fun getShortcuts(query: LauncherApps.ShortcutQuery, user: UserHandle): List<ShortcutInfo> = pinned.toList()

        @Implementation
        public override fun startShortcut(packageName: String, shortcutId: String, sourceBounds: Rect?, options: Bundle?, user: UserHandle) {
            started += packageName to shortcutId
        }

        companion object {
            val pinned = mutableListOf<ShortcutInfo>()
            val started = mutableListOf<Pair<String, String>>()
        }
    }

    @Test
    fun acceptedShortcutPinIsStoredAsAGameOfTheWindowsPlatform() {
        val app = RuntimeEnvironment.getApplication()
        val db = AppTestSupport.database()
        val windows = Platform(internalName = "windows", displayName = "Windows", colorHex = "#0078D7", order = 0)
        runBlocking { db.platformDao().insert(windows) }
        val launcherApps = shadowOf(app.getSystemService(LauncherApps::class.java))
        launcherApps.setHasShortcutHostPermission(true)
        val winlator = object : ContextWrapper(app) { override fun getPackageName() = "com.winlator" }
        val shortcut = ShortcutInfo.Builder(winlator, "doom").setShortLabel("Doom")
            .setIntent(Intent(Intent.ACTION_VIEW).setPackage("com.winlator")).build()
        val request = LauncherApps.PinItemRequest(object : IPinItemRequest.Stub() {
            override fun isValid() = true
            override fun accept(options: Bundle?) = true.also { PinnedShortcuts.pinned += shortcut }
            override fun getShortcutInfo() = shortcut
            override fun getAppWidgetProviderInfo() = null
            override fun getExtras() = null
        }, LauncherApps.PinItemRequest.REQUEST_TYPE_SHORTCUT)

        val activity = Robolectric.buildActivity(ShortcutPinConfirmationActivity::class.java,
            Intent(LauncherApps.ACTION_CONFIRM_PIN_SHORTCUT).putExtra(LauncherApps.EXTRA_PIN_ITEM_REQUEST, request)).setup().get()
        val games = AppTestSupport.await { runBlocking { db.romDao().getAllRomsForPlatformIncludingHidden(windows.id) }.takeIf { it.isNotEmpty() } }

        assertTrue(activity.isFinishing)
        assertEquals(listOf(AndroidLaunchUri.shortcut("com.winlator", "doom") to "Doom"), games.map { it.uri to it.displayName })
    }
}
