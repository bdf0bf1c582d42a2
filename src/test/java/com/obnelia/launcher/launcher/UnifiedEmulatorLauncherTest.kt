package com.obnelia.launcher.launcher

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import com.obnelia.launcher.data.repository.PlatformJsonRepository
import com.obnelia.launcher.diagnostics.AppDiagnostics
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Launching a game: the intent built from a player entry of the shipped platform JSON files. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UnifiedEmulatorLauncherTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    private fun launcher(): UnifiedEmulatorLauncher {
        val platforms = PlatformJsonRepository(app)
        runBlocking { platforms.initialize() }
        return UnifiedEmulatorLauncher(app, platforms, AppDiagnostics(app, CoroutineScope(Dispatchers.Unconfined)))
    }

    @Test
    fun retroArchPlayerStartsItsCoreActivityWithTheRomPathAndTheJsonFlags() {
        val core = ComponentName("com.retroarch.aarch64", "com.retroarch.browser.retroactivity.RetroActivityFuture")
        shadowOf(app.packageManager).addActivityIfNotPresent(core)
        val rom = File(app.filesDir, "Star Quest (USA).nes").apply { writeText("rom") }

        val result = launcher().launchGame(Uri.fromFile(rom), "nes.ra64.nestopia")

        assertEquals(UnifiedEmulatorLauncher.LaunchResult.Success, result)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(core, intent.component)
        assertEquals(Intent.ACTION_MAIN, intent.action)
        assertEquals(rom.path, intent.getStringExtra("ROM"))
        assertEquals("/data/data/com.retroarch.aarch64/cores/nestopia_libretro_android.so", intent.getStringExtra("LIBRETRO"))
        val flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_HISTORY
        assertEquals(flags, intent.flags and flags)
    }

    @Test
    fun packageOnlyPlayerViewsTheContentUriAndGrantsItThroughClipData() {
        val activity = ComponentName("org.mupen64plusae.v3.fzurita", "org.mupen64plusae.v3.fzurita.Splash")
        shadowOf(app.packageManager).addActivityIfNotPresent(activity)
        shadowOf(app.packageManager).addIntentFilterForActivity(activity, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("content")
        })
        val rom = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ARoms%2Fgame.z64")

        val result = launcher().launchGame(rom, "n64.org.mupen64plusae.v3.fzurita")

        assertEquals(UnifiedEmulatorLauncher.LaunchResult.Success, result)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("org.mupen64plusae.v3.fzurita", intent.`package`)
        assertEquals(rom, intent.data)
        assertEquals(rom, intent.clipData!!.getItemAt(0).uri)
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun amStartArgumentsAreReadInAnyOrderWithTypedExtrasCategoriesAndFlags() {
        val parsed = AmStartArgumentsParser.parse(
            "--ez fast true\n-t application/x-rom -c android.intent.category.DEFAULT\n" +
                "-n com.example.emu/.GameActivity   -a android.intent.action.VIEW -d {file.uri}\n" +
                "--es path {file.path} --ei slot 2 --esa list a,b --activity-clear-top",
        )

        assertEquals(ComponentName("com.example.emu", "com.example.emu.GameActivity"), parsed.componentName)
        assertEquals(Intent.ACTION_VIEW, parsed.action)
        assertEquals("{file.uri}", parsed.dataUri)
        assertEquals("application/x-rom", parsed.mimeType)
        assertEquals(setOf(Intent.CATEGORY_DEFAULT), parsed.categories)
        assertEquals(
            listOf(
                TypedExtra("path", "{file.path}", ExtraType.STRING),
                TypedExtra("list", "a,b", ExtraType.STRING_ARRAY),
                TypedExtra("slot", "2", ExtraType.INT),
                TypedExtra("fast", "true", ExtraType.BOOLEAN),
            ),
            parsed.extras,
        )
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, parsed.intentFlags)
        assertNull(AmStartArgumentsParser.parse("-n com.example.emu -p com.example.emu").componentName)
        assertNull(AmStartArgumentsParser.extractPackageName("-n /.Main"))
    }
}
