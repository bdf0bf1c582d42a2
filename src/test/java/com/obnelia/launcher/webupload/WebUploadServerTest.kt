package com.obnelia.launcher.webupload

import android.app.Application
import android.net.Uri
import java.io.File
import java.lang.reflect.Proxy
import java.net.ServerSocket
import java.nio.file.Files
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The web upload server on loopback: PIN login, then a ROM upload into a platform folder. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WebUploadServerTest {
    private val romDir: File = Files.createTempDirectory("roms").toFile()
    private val committed = mutableListOf<String>()
    private val sessions = WebUploadSessionStore(loadTokens = { emptySet() }, saveTokens = {})
    private val port = ServerSocket(0).use { it.localPort }
    private val base = "http://127.0.0.1:$port"
    private val http = OkHttpClient()
    private val server = WebUploadServer(
        assets = RuntimeEnvironment.getApplication().assets,
        library = unused(),
        uploads = FolderUploads(),
        edits = unused(),
        sessions = sessions,
        events = WebUploadEvents(),
        requestPolicy = WebUploadRequestPolicy("127.0.0.1", port),
    ).also { it.start(port, "127.0.0.1") }

    @After
    fun stop() {
        server.stop()
        romDir.deleteRecursively()
    }

    @Test
    fun pinLoginThenMultipartUploadWritesTheRomIntoThePlatformFolder() {
        val cookie = login(sessions.regeneratePin())

        val reply = upload(cookie, "Star Quest (USA).nes", "STUB ROM")

        assertEquals(200, reply.code)
        assertTrue(reply.body!!.string().contains("\"status\":\"ok\""))
        assertEquals("STUB ROM", File(romDir, "Star Quest (USA).nes").readText())
        assertEquals(listOf("Star Quest (USA).nes"), romDir.list()!!.toList())
        assertEquals(listOf("nes"), committed)
    }

    @Test
    fun requestsOutsideTheBoundaryAreRefusedAndWriteNothing() {
        val cookie = login(sessions.regeneratePin())
        val wrongPin = post("/api/login", "{\"pin\":\"x\"}".toRequestBody("application/json".toMediaType()))
        val noSession = upload(null, "a.nes", "x")
        val otherHost = http.newCall(Request.Builder().url("$base/").header("Host", "evil.example").build()).execute()
        val foreignOrigin = upload(cookie, "a.nes", "x", origin = "http://evil.example")
        val badExtension = upload(cookie, "../../notes.txt", "x")

        assertEquals(401, wrongPin.code)
        assertEquals(401, noSession.code)
        assertEquals(403, otherHost.code)
        assertEquals(403, foreignOrigin.code)
        val result = badExtension.body!!.string()
        assertTrue(result, result.contains("\"name\":\"notes.txt\"") && result.contains("unsupported_extension"))
        assertEquals(0, romDir.list()!!.size)
    }

    private fun login(pin: String?): String {
        val reply = post("/api/login", "{\"pin\":\"$pin\"}".toRequestBody("application/json".toMediaType()))
        assertEquals(204, reply.code)
        return reply.header("Set-Cookie")!!.substringBefore(';')
    }

    private fun upload(cookie: String?, name: String, text: String, origin: String = base): Response {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file", name, text.toRequestBody("application/octet-stream".toMediaType())).build()
        return post("/api/platforms/nes/upload", body, cookie, origin)
    }

    private fun post(path: String, body: okhttp3.RequestBody, cookie: String? = null, origin: String = base): Response {
        val request = Request.Builder().url(base + path).post(body)
            .header("Origin", origin).header(WebUploadRequestPolicy.MUTATION_HEADER, "1")
        cookie?.let { request.header("Cookie", it) }
        return http.newCall(request.build()).execute()
    }

    /** The ROM folder of platform "nes", written as a plain directory. */
    private inner class FolderUploads : WebUploadUploads {
        override suspend fun targetsFor(platformId: String) = if (platformId != "nes") null else
            listOf(WebUploadUploads.Target("roms", "ROMs", WebUploadSaf.Dir(Uri.fromFile(romDir), "roms")))
        override suspend fun existingNames(target: WebUploadUploads.Target) = romDir.list()!!.map { it.lowercase() }.toSet()
        override suspend fun allowedExtensions(platformId: String) = setOf("nes", "zip")
        override suspend fun cleanStrayTemps() = Unit
        override fun onBatchCommitted(platformId: String) { committed += platformId }
        override suspend fun deleteGame(platformId: String, romId: String) = WebUploadUploads.DeleteResult.NOT_FOUND
        override suspend fun stageStore(
            target: WebUploadUploads.Target,
            finalName: String,
            declaredSizeBytes: Long?,
            writer: suspend (java.io.OutputStream) -> Long,
        ): WebUploadStagedFile<WebUploadUploads.StoreResult> {
            val temp = File(romDir, finalName + WebUploadValidation.TEMP_SUFFIX)
            val written = temp.outputStream().use { writer(it) }
            return object : WebUploadStagedFile<WebUploadUploads.StoreResult> {
                override val bytes = written
                override suspend fun commit(): WebUploadUploads.StoreResult {
                    temp.renameTo(File(romDir, finalName))
                    return WebUploadUploads.StoreResult.Success(written)
                }
                override suspend fun discard() { temp.delete() }
            }
        }
    }

    private inline fun <reified T> unused(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ ->
            error("unexpected call ${method.name}")
        } as T
}
