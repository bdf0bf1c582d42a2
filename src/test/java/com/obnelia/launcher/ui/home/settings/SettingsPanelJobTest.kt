package com.obnelia.launcher.ui.home.settings

import android.app.Activity
import android.app.AppOpsManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Process
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.AnnotatedString
import com.obnelia.launcher.AppTestSupport
import com.obnelia.launcher.MainActivity
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.obnelia.launcher.data.entities.ExternalFrontendId
import com.obnelia.launcher.data.entities.ExternalMediaSource
import com.obnelia.launcher.data.entities.ExternalSourceType
import com.obnelia.launcher.data.entities.GameMedia
import com.obnelia.launcher.data.entities.MediaSource
import com.obnelia.launcher.data.entities.MediaType
import com.obnelia.launcher.data.entities.RomEntry
import com.obnelia.launcher.data.preferences.DualScreenPreferences
import com.obnelia.launcher.data.repositories.AppSettingsRepository
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.repository.RomRepository
import com.obnelia.launcher.data.repository.UserCollectionRepository
import com.obnelia.launcher.data.repository.UserPlayerRepository
import com.obnelia.launcher.data.scanning.ScanActivityTracker
import com.obnelia.launcher.services.WebUploadForegroundService
import com.obnelia.launcher.webupload.WebUploadServerState
import java.net.InetAddress
import kotlinx.coroutines.flow.MutableStateFlow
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDisplayManager

/**
 * The settings panel on screen, opened by a settings intent: each of its twelve sections, picked in the section rail,
 * shows its content, and a switch flipped on screen is saved where the program reads it back; the platform forms
 * (edit, template, custom) refuse what is missing and save what is valid; the pieces joined into the sections (the
 * upload server's pairing code, the collections' order, a custom platform's launch arguments, the external media
 * root's platforms, the write-settings grant, the platform editor's logo and icon pickers) do their work on screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class SettingsPanelJobTest : AppTestSupport.AppTest() {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var screen: View

    private fun SemanticsNode.flatten(): List<SemanticsNode> = listOf(this) + children.flatMap { it.flatten() }

    private fun nodes() = AppTestSupport.nodes(screen)

    private fun SemanticsNode.text() = config.getOrElse(SemanticsProperties.Text) { emptyList() }.joinToString { it.text }

    private fun click(node: SemanticsNode) = node.config[SemanticsActions.OnClick].action!!.invoke()

    private fun SemanticsNode.shows(label: String) =
        text() == label || config.getOrElse(SemanticsProperties.ContentDescription) { emptyList() }.contains(label)

    /** Clicks the first clickable element on screen that shows [label] (text or description). */
    private fun clickOn(label: String) =
        click(AppTestSupport.awaitClock { nodes().firstOrNull { SemanticsActions.OnClick in it.config && it.flatten().any { n -> n.shows(label) } } })

    private fun awaitTexts(vararg shown: String) =
        AppTestSupport.awaitClock { AppTestSupport.texts(screen).takeIf { it.containsAll(shown.toList()) } }

    /** Picks [label] in the section rail (it comes first on screen) and waits for [shown]. */
    private fun openSection(label: String, vararg shown: String) {
        clickOn(label)
        awaitTexts(*shown)
    }

    /** Types [text] into the field that holds [current]: a tap puts the field in edit mode, as on a touch screen. */
    private fun type(current: String, text: String) {
        fun field(value: String) = nodes().firstOrNull { it.config.getOrElseNullable(SemanticsProperties.EditableText) { null }?.text == value }
        val center = AppTestSupport.awaitClock { field(current) }.boundsInWindow.center
        val time = SystemClock.uptimeMillis()
        screen.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, center.x, center.y, 0))
        screen.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, center.x, center.y, 0))
        AppTestSupport.awaitClock { field(current)?.takeIf { SemanticsActions.SetText in it.config } }
            .config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        AppTestSupport.awaitClock { field(text) }
    }

    /** Opens the settings panel of a set-up launcher through a settings intent, as the program's shortcuts do. */
    private fun openSettings(): MainActivity {
        app.getSharedPreferences("setup_prefs", 0).edit().putString("onboarding_phase", "Complete").putInt("onboarding_order_version", 3).commit()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        screen = controller.get().window.decorView
        return controller.newIntent(Intent(MainActivity.ACTION_NAVIGATE).putExtra(MainActivity.EXTRA_NAV_TARGET, MainActivity.NAV_TARGET_SETTINGS)).get()
    }

    /** The switch that follows the text [label]. */
    private fun switchAfter(label: String) =
        nodes().dropWhile { it.text() != label }.first { SemanticsProperties.ToggleableState in it.config }

    /** Flips the switch that follows the text [label] and waits until [saved] reads the new state. */
    private fun flip(label: String, saved: () -> Boolean) {
        val switch = switchAfter(label)
        val wasOn = switch.config[SemanticsProperties.ToggleableState] == ToggleableState.On
        click(switch)
        AppTestSupport.awaitClock { (saved() != wasOn).takeIf { it } }
        assertEquals(label, !wasOn, saved())
    }

    @Test
    fun eachSectionShowsItsContentAndASwitchFlippedOnScreenIsSaved() {
        openSettings()
        fun settings() = AppSettingsRepository(app)

        openSection("General", "Media folder", "Game folders", "Emulators", "Backup")
        openSection("Appearance", "Themes", "App font", "Main screen background", "Time format")
        flip("Reduce blur") { settings().reduceBlurEffects.value }
        openSection("Platforms", "No platforms yet", "Detect platforms", "Add platform")
        openSection("Scraping", "Providers", "External")
        openSection("Achievements", "Account", "Test connection", "Not connected")
        openSection("Audio", "Music volume", "Sound effects volume", "Play music in the launcher.")
        flip("Play music in the launcher.") { settings().backgroundMusicEnabled.value }
        openSection("Overlays", "Frames shown around games while they play.")
        openSection("Dual screen", "Use second screen", "Virtual screen widgets")
        flip("Use second screen") { DualScreenPreferences(app).isDualScreenEnabled() }
        openSection("Controls", "Open settings", "Search shortcut", "Button prompts")
        flip("Search shortcut") { settings().searchShoulderChordEnabled.value }
        openSection("Network transfer", "Upload server", "Port", "Known devices")
        openSection("Support", "Reminder frequency")
        openSection("System", "Check automatically", "Send feedback", "Restart")
        flip("Check automatically") { settings().autoUpdateCheckEnabled.value }
    }

    @Test
    fun theDualScreenSwitchShowsItsStateAndTheSectionFollowsIt() {
        openSettings()
        openSection("Dual screen", "Use second screen", "No second screen found.")
        fun switchShows(state: ToggleableState) = AppTestSupport.awaitClock {
            switchAfter("Use second screen").takeIf { it.config[SemanticsProperties.ToggleableState] == state }
        }

        flip("Use second screen") { DualScreenPreferences(app).isDualScreenEnabled() }
        switchShows(ToggleableState.On)
        awaitTexts("Swap animation", "Fold")
        clickOn("Fold")
        AppTestSupport.awaitClock {
            nodes().firstOrNull { it.config.getOrElse(SemanticsProperties.Selected) { false } && it.flatten().any { n -> n.shows("Fold") } }
        }
        ShadowDisplayManager.addDisplay("w640dp-h480dp")
        AppTestSupport.awaitClock { true.takeIf { "No second screen found." !in AppTestSupport.texts(screen) } }

        flip("Use second screen") { DualScreenPreferences(app).isDualScreenEnabled() }
        switchShows(ToggleableState.Off)
    }

    @Test
    fun platformFormsRefuseWhatIsMissingAndSaveWhatIsValid() {
        val retroArch = ComponentName("com.retroarch.aarch64", "com.retroarch.browser.retroactivity.RetroActivityFuture")
        val emulator = ComponentName("com.example.emu", "com.example.emu.Main")
        listOf(retroArch, emulator).forEach {
            shadowOf(app.packageManager).addActivityIfNotPresent(it)
            shadowOf(app.packageManager).addIntentFilterForActivity(it, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        fun platforms() = runBlocking { PlatformRepository(AppTestSupport.database()).getAllPlatformsList() }
        runBlocking {
            PlatformRepository(AppTestSupport.database()).addPlatformWithFolderLocations(internalName = "nes", displayName = "NES",
                colorHex = "#FF0000", primaryEmulatorPackage = retroArch.packageName, romFolderLocations = emptyList())
        }
        val refused = "Could not save the platform."
        openSettings()
        openSection("Platforms", "NES", "Add platform")

        // Editing: a blank name is refused and nothing is written; a new name is saved.
        clickOn("Edit")
        type("NES", "")
        clickOn("Save")
        awaitTexts(refused)
        assertEquals(listOf("NES"), platforms().map { it.displayName })
        type("", "Famicom")
        clickOn("Save")
        AppTestSupport.awaitClock { platforms().singleOrNull { it.displayName == "Famicom" } }
        awaitTexts("Famicom", "Add platform")

        // A template: platforms already added are not offered again; an emulator is required.
        clickOn("Add platform")
        clickOn("Select a platform")
        val offered = awaitTexts("SNES")
        assertTrue(offered.toString(), "NES" !in offered)
        clickOn("SNES")
        clickOn("Save")
        awaitTexts(refused)
        clickOn("Select an emulator")
        clickOn("RetroArch Snes9x")
        clickOn("Save")
        val snes = AppTestSupport.awaitClock { platforms().singleOrNull { it.internalName == "snes" } }
        assertEquals("SNES", snes.displayName)
        assertEquals(retroArch.packageName, runBlocking { PlatformRepository(AppTestSupport.database()).getPrimaryEmulator(snes.id) }?.emulatorPackage)

        // A custom platform: a name and an app are required; a repeated name gets an id of its own.
        for (count in 1..2) {
            clickOn("Add platform")
            clickOn("Create custom platform")
            clickOn("Save")
            awaitTexts(refused)
            type("", "Arcade Box")
            clickOn("Select an emulator")
            clickOn(emulator.packageName)
            clickOn("Save")
            AppTestSupport.awaitClock { platforms().filter { it.isCustom }.takeIf { it.size == count } }
        }
        assertEquals(listOf("custom_arcade_box" to "Arcade Box", "custom_arcade_box_2" to "Arcade Box"),
            platforms().filter { it.isCustom }.map { it.internalName to it.displayName })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun whileTheUploadServerRunsTheNetworkSectionShowsAScannablePairingCode() {
        openSettings()
        val manager = Robolectric.buildService(WebUploadForegroundService::class.java).create().get().serverManager
        val host = InetAddress.getLoopbackAddress().hostAddress!!
        @Suppress("UNCHECKED_CAST")
        val state = manager.javaClass.getDeclaredField("_state").run { isAccessible = true; get(manager) } as MutableStateFlow<WebUploadServerState>
        state.value = WebUploadServerState.Running(ip = host, port = 8765, pin = "2468")
        openSection("Network transfer", "QR code", "2468")
        AppTestSupport.awaitClock { nodes().firstOrNull { it.shows("QR code with the server address") } }

        val shot = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888).also { screen.draw(Canvas(it)) }
        val pixels = IntArray(shot.width * shot.height).also { shot.getPixels(it, 0, shot.width, 0, 0, shot.width, shot.height) }
        val code = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(shot.width, shot.height, pixels))))
        assertEquals("http://$host:8765/#pin=2468", code.text)
    }

    @Test
    fun collectionsMovedInTheCollectionsPlatformEditorAreSavedInTheirNewOrder() {
        val collections = UserCollectionRepository(AppTestSupport.database())
        runBlocking {
            PlatformRepository(AppTestSupport.database()).getOrCreateCollectionsPlatform()
            collections.createCollection("RPG")
            collections.createCollection("Action")
        }
        openSettings()
        openSection("Platforms", "Collections")
        clickOn("Edit")
        openSection("Manage", "Collection order", "RPG", "Action")
        // The row's own arrow, not the card around the rows.
        click(AppTestSupport.awaitClock { nodes().lastOrNull { SemanticsActions.OnClick in it.config && it.flatten().any { n -> n.shows("Move RPG down") } } })
        clickOn("Save")
        AppTestSupport.awaitClock { runBlocking { collections.getVisibleCollectionsSync() }.map { it.name }.takeIf { it == listOf("Action", "RPG") } }
    }

    @Test
    fun aCustomPlatformKeepsItsLaunchArgumentsWhenItsEditorSaves() {
        val emulator = ComponentName("com.example.emu", "com.example.emu.Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(emulator)
        shadowOf(app.packageManager).addIntentFilterForActivity(emulator, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        val players = UserPlayerRepository(AppTestSupport.database().userPlayerDao())
        val arguments = "-n com.example.emu/.Main -a android.intent.action.VIEW"
        val platformId = runBlocking {
            PlatformRepository(AppTestSupport.database()).addPlatformWithFolderLocations(internalName = "custom_arcade_box",
                displayName = "Arcade Box", colorHex = "#6200EE", primaryEmulatorPackage = emulator.packageName, isCustom = true,
                customExtensions = "zip").also { players.addUserPlayer(it, "Arcade Box", emulator.packageName, arguments, "") }
        }
        openSettings()
        openSection("Platforms", "Arcade Box")
        clickOn("Edit")
        clickOn("Select an emulator")
        clickOn(emulator.packageName)
        clickOn("Save")
        // The player is stored with no file filter; saving the custom fields gives it the one for "zip".
        val saved = AppTestSupport.awaitClock { runBlocking { players.getPlayersForPlatform(platformId) }.singleOrNull { it.acceptedFilenameRegex.isNotEmpty() } }
        assertEquals(arguments, saved.amStartArguments)
    }

    @Test
    fun aLogoAndAnIconPickedInThePlatformEditorAreOpenedAsDocumentsAndKeepTheirReadGrant() {
        runBlocking {
            PlatformRepository(AppTestSupport.database()).addPlatformWithFolderLocations(internalName = "nes", displayName = "NES",
                colorHex = "#FF0000", primaryEmulatorPackage = null)
        }
        val main = openSettings()
        openSection("Platforms", "NES")
        clickOn("Edit")
        awaitTexts("Setup", "Manage")
        AppTestSupport.click(screen, "Appearance")
        for (label in listOf("Choose logo", "Choose icon")) {
            clickOn(label)
            // Only an opened document's link can keep its read grant past a restart.
            val picker = AppTestSupport.await { shadowOf(main).nextStartedActivityForResult }
            assertEquals(label, Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
            val image = Uri.parse("content://com.example.images/document/${label.substringAfter(' ')}")
            shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(image))
            AppTestSupport.awaitClock { app.contentResolver.persistedUriPermissions.singleOrNull { it.uri == image && it.isReadPermission } }
        }
    }

    @Test
    fun theScrapingOverridesMarkThePlatformsThatTheExternalMediaRootServes() {
        val db = AppTestSupport.database()
        val platformId = runBlocking {
            PlatformRepository(db).addPlatformWithFolderLocations(internalName = "nes", displayName = "NES", colorHex = "#FF0000",
                primaryEmulatorPackage = null)
        }
        runBlocking {
            RomRepository(db, app.contentResolver, ScanActivityTracker()).syncPlatformRoms(platformId,
                listOf(RomEntry(id = "rally", platformId = platformId, uri = "content://roms/rally.nes", fileName = "rally.nes", displayName = "Rally")))
            db.externalMediaSourceDao().setActiveRoot(ExternalMediaSource(id = "root", frontendId = ExternalFrontendId.ES_DE,
                type = ExternalSourceType.ROOT, treeUri = "content://media/tree", displayPath = "ES-DE/downloaded_media"))
            db.gameMediaDao().insert(GameMedia(id = "cover", romId = "rally", platformId = platformId, mediaType = MediaType.COVER,
                uri = "content://media/tree/rally.png", source = MediaSource.EXTERNAL_FOLDER, externalSourceId = "root"))
        }
        openSettings()
        openSection("Scraping", "External")
        openSection("External", "ES-DE/downloaded_media", "NES", "In use")
    }

    @Test
    fun withoutTheWriteSettingsGrantTheQuickActionsOfferIt() {
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.packageName, AppOpsManager.MODE_ERRORED)
        openSettings()
        openSection("Controls", "Quick actions")
        openSection("Quick actions", "Volume", "Brightness", "Grant permission")
        clickOn("Grant permission")
        val opened = AppTestSupport.await { shadowOf(app).nextStartedActivity }
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS to Uri.fromParts("package", app.packageName, null), opened.action to opened.data)
    }
}
