package com.obnelia.launcher.webupload

import android.content.Intent
import android.provider.DocumentsContract
import android.system.StructStatVfs
import com.obnelia.launcher.AppTestSupport
import com.obnelia.launcher.data.PlatformDatabase
import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.data.entities.RomEntry
import com.obnelia.launcher.data.entities.RomFolder
import com.obnelia.launcher.data.repositories.ScrapingSettingsRepository
import com.obnelia.launcher.services.WebUploadForegroundService
import com.obnelia.launcher.utils.FileTreeDocumentsProvider
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy
import java.net.ServerSocket
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowStatFs

/**
 * The web upload routes on loopback, served by a WebUploadServer built from the parts the app's Hilt graph hands
 * WebUploadServerManager (library, uploads, edits, events), over a platform, its ROM folder and games put in Room.
 */
@RunWith(RobolectricTestRunner::class)
class WebUploadRoutesJobTest : AppTestSupport.AppTest() {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = Robolectric.buildService(WebUploadForegroundService::class.java).create().get().serverManager
    private val db = PlatformDatabase.getDatabase(app)
    private val romDir = File(app.filesDir, "Roms/nes").apply { mkdirs() }
    private val tree = FileTreeDocumentsProvider.treeUri(romDir).also {
        app.contentResolver.takePersistableUriPermission(it, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
    }
    private val nes = Platform(internalName = "nes", displayName = "NES", colorHex = "#000000", order = 0)
    private val folder = RomFolder(platformId = nes.id, folderPath = tree.toString())
    private val sessions = WebUploadSessionStore(loadTokens = { emptySet() }, saveTokens = {})
    private val port = ServerSocket(0).use { it.localPort }
    private val base = "http://127.0.0.1:$port"
    private val http = OkHttpClient()
    private val server = WebUploadServer(
        assets = app.assets,
        library = manager.part("library"),
        uploads = manager.part("uploads"),
        edits = manager.part("edits"),
        sessions = sessions,
        events = manager.part("events"),
        requestPolicy = WebUploadRequestPolicy("127.0.0.1", port),
    ).also { it.start(port, "127.0.0.1") }

    init {
        runBlocking {
            db.platformDao().insert(nes)
            db.romFolderDao().insert(folder)
            db.romDao().insertAll(listOf("Star Quest (USA).nes", "Rally.nes").map { name ->
                val file = File(romDir, name).apply { writeText("ROM $name") }
                RomEntry(id = name.substringBefore('.'), platformId = nes.id, uri = DocumentsContract.buildDocumentUriUsingTree(tree, file.absolutePath).toString(),
                    fileName = name, displayName = name.substringBefore('.').substringBefore(" ("), sizeBytes = file.length())
            })
        }
    }

    /** The free-space query on an open document (fstatvfs), which Robolectric's libcore lacks: a volume with 1 GiB free. */
    private val libcoreOs = Class.forName("libcore.io.Libcore").getField("os")
    private val realOs = libcoreOs.get(null).also { os ->
        libcoreOs.set(null, Proxy.newProxyInstance(os.javaClass.classLoader, arrayOf(Class.forName("libcore.io.Os"))) { _, method, args ->
            if (method.name == "fstatvfs") StructStatVfs(4096, 4096, 1L shl 18, 1L shl 18, 1L shl 18, 0, 0, 0, 0, 0, 255)
            else try { method.invoke(os, *args.orEmpty()) } catch (e: InvocationTargetException) { throw e.targetException }
        })
    }

    @After
    fun stop() {
        libcoreOs.set(null, realOs)
        server.stop()
        runBlocking { db.platformDao().delete(nes) }
    }

    @Test
    fun platformsGamesAndFoldersFromRoomComeBackAsJson() {
        val cookie = login()

        val platforms = get("/api/platforms", cookie).body!!.string()
        val games = get("/api/platforms/${nes.id}/games", cookie).body!!.string()
        val folders = get("/api/platforms/${nes.id}/folders", cookie).body!!.string()

        assertTrue(platforms, platforms.contains("{\"id\":\"${nes.id}\",\"name\":\"NES\",\"gameCount\":2,\"writable\":true}"))
        assertTrue(games, games.contains("{\"id\":\"Star Quest (USA)\",\"name\":\"Star Quest\",\"fileName\":\"Star Quest (USA).nes\",\"sizeBytes\":24}"))
        assertTrue(games, games.contains("\"fileName\":\"Rally.nes\""))
        assertTrue(folders, folders.startsWith("{\"folders\":[{\"id\":\"${folder.id}\""))
        assertTrue(folders, folders.contains("\"nes\""))
    }

    @Test
    fun editedMetadataIsReadBackAndStoredOnTheRow() {
        val cookie = login()
        val before = get("/api/platforms/${nes.id}/game?gameId=Rally", cookie).body!!.string()

        val reply = post("/api/platforms/${nes.id}/edit?gameId=Rally", cookie,
            "{\"customName\":\"Rally DX\",\"genre\":\"Racing\",\"isFavorite\":true}".toRequestBody("application/json".toMediaType()))

        assertTrue(before, before.contains("\"displayName\":\"Rally\"") && before.contains("\"isFavorite\":false"))
        assertEquals(204, reply.code)
        val row = runBlocking { db.romDao().getRomById("Rally", nes.id) }!!
        assertEquals(listOf<Any?>("Rally DX", "Racing", true), listOf(row.customName, row.scrapedGenre, row.isFavorite))
    }

    @Test
    fun uploadedCoverIsWrittenToTheAssetsFolderAndServedBack() {
        ShadowStatFs.registerStats(app.cacheDir, 1 shl 20, 1 shl 20, 1 shl 20)
        val assets = File(app.filesDir, "Assets").apply { mkdirs() }
        manager.part<Any>("edits").part<Any>("gameMediaRepository").part<Any>("mediaFileStore").part<ScrapingSettingsRepository>("scrapingSettingsRepository")
            .setAssetsBasePath(FileTreeDocumentsProvider.treeUri(assets).toString())
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(2, 3, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        val cookie = login()

        val reply = post("/api/platforms/${nes.id}/cover?gameId=Rally", cookie, MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file", "cover.png", png.toRequestBody("image/png".toMediaType())).build())

        assertEquals(reply.body!!.string(), 204, reply.code)
        val written = File(assets, "media/nes/covers/Rally_usr_cover_0.png")
        assertTrue(png.contentEquals(written.readBytes()))
        val saved = runBlocking { db.gameMediaDao().getEffectiveCoverUri("Rally", nes.id) }!!
        assertTrue(saved, saved.endsWith(android.net.Uri.encode(written.absolutePath)))
        val games = get("/api/platforms/${nes.id}/games", cookie).body!!.string()
        val coverUrl = Regex("\"coverUrl\":\"([^\"]+)\"").find(games)!!.groupValues[1]
        assertTrue(games, coverUrl.endsWith("gameId=Rally"))
        assertTrue(png.contentEquals(get(coverUrl, cookie).body!!.bytes()))
    }

    @Test
    fun deleteRemovesTheRomFileAndItsRow() {
        val cookie = login()

        val reply = post("/api/platforms/${nes.id}/delete?gameId=Rally", cookie, ByteArray(0).toRequestBody())

        assertEquals(204, reply.code)
        assertFalse(File(romDir, "Rally.nes").exists())
        awaitRows { it == listOf("Star Quest (USA).nes") }
    }

    @Test
    fun uploadedRomIsWrittenScannedInAndAnnouncedOnTheEventsSocket() {
        val cookie = login()
        val events = LinkedBlockingQueue<String>()
        val socket = http.newWebSocket(Request.Builder().url("$base/api/events").header("Origin", base).header("Cookie", cookie).build(),
            object : WebSocketListener() {
                override fun onOpen(webSocket: WebSocket, response: Response) { events.add("open") }
                override fun onMessage(webSocket: WebSocket, text: String) { events.add(text) }
            })
        assertEquals("open", events.poll(5, TimeUnit.SECONDS))

        val reply = post("/api/platforms/${nes.id}/upload?folder=${folder.id}", cookie, MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file", "Moon Raid (Japan).nes", "MOON".toRequestBody("application/octet-stream".toMediaType())).build())

        val result = reply.body!!.string()
        assertTrue(result, result.contains("\"status\":\"ok\""))
        assertEquals("MOON", File(romDir, "Moon Raid (Japan).nes").readText())
        assertEquals("platform:${nes.id}", events.poll(10, TimeUnit.SECONDS))
        awaitRows { "Moon Raid (Japan).nes" in it }
        assertEquals(listOf("Moon Raid (Japan).nes", "Rally.nes", "Star Quest (USA).nes"), romDir.list()!!.sorted())
        socket.close(1000, null)
    }

    @Test
    fun pageAndItsAssetsAreServedFromTheApk() {
        val page = get("/", null)
        val css = get("/app.css", null)
        val js = get("/app.js", null)
        val logo = get("/logo.webp", null)

        assertEquals(200, page.code)
        assertTrue(page.header("Content-Security-Policy")!!.startsWith("default-src 'self'"))
        val html = page.body!!.string()
        assertTrue(html.contains("/app.js") && html.contains("/app.css") && html.contains("id=\"pin\""))
        assertEquals(app.assets.open("web/app.js").readBytes().decodeToString(), js.body!!.string())
        assertEquals(listOf("text/css", "image/webp"), listOf(css, logo).map { it.header("Content-Type")!!.substringBefore(';') })
        assertEquals("WEBP", logo.body!!.bytes().copyOfRange(8, 12).decodeToString())
    }

    @Test
    fun logoutEndsTheSession() {
        val cookie = login()
        assertEquals(200, get("/api/platforms", cookie).code)

        assertEquals(204, post("/api/logout", cookie, ByteArray(0).toRequestBody()).code)

        assertEquals(401, get("/api/platforms", cookie).code)
        assertEquals(401, post("/api/logout", cookie, ByteArray(0).toRequestBody()).code)
    }

    /** The rescan after a change runs after a short debounce: waits for the platform's rows (file names) to match. */
    private fun awaitRows(match: (List<String>) -> Boolean) {
        var names = emptyList<String>()
        repeat(100) {
            names = runBlocking { db.romDao().getAllRomsForPlatformIncludingHidden(nes.id) }.map { it.fileName }.sorted()
            if (match(names)) return
            Thread.sleep(100)
        }
        throw AssertionError("rows: $names")
    }

    private fun login(): String {
        val reply = post("/api/login", null, "{\"pin\":\"${sessions.regeneratePin()}\"}".toRequestBody("application/json".toMediaType()))
        assertEquals(204, reply.code)
        return reply.header("Set-Cookie")!!.substringBefore(';')
    }

    private fun get(path: String, cookie: String?): Response =
        http.newCall(Request.Builder().url(base + path).apply { cookie?.let { header("Cookie", it) } }.build()).execute()

    private fun post(path: String, cookie: String?, body: RequestBody): Response {
        val request = Request.Builder().url(base + path).post(body)
            .header("Origin", base).header(WebUploadRequestPolicy.MUTATION_HEADER, "1")
        cookie?.let { request.header("Cookie", it) }
        return http.newCall(request.build()).execute()
    }

    /** A private part the program joined: WebUploadServerManager hands these to WebUploadServer as it starts it. */
    @Suppress("UNCHECKED_CAST")
    private fun <T> Any.part(name: String): T = javaClass.getDeclaredField(name).run { isAccessible = true; get(this@part) } as T
}
