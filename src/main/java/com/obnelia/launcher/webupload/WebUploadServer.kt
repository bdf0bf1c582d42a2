/*
 * Runs an embedded Netty HTTP and WebSocket server that serves a bundled single-page client from
 * app assets and a JSON API for browsing platforms and games, uploading ROM files and covers,
 * deleting games and editing metadata. Every route is wrapped by the request boundary's guard
 * under a per-route profile, and each API handler then checks the rhsession cookie against the
 * session store before touching the library, uploads or edits. Login redeems a PIN for a token
 * that becomes that cookie, and logout revokes it and expires the cookie. ROM and cover uploads
 * pass through one transfer gate keyed by remote address, then through the multipart reader, whose
 * outcome is mapped to HTTP status codes and JSON error bodies. start builds and launches the
 * engine without blocking; stop shuts it down and clears the stored reference.
 */
package com.obnelia.launcher.webupload

import android.content.res.AssetManager
import android.util.Log
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import io.ktor.http.ContentType
import io.ktor.http.Cookie
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.Application
import io.ktor.server.application.install
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.EngineConnectorBuilder
import io.ktor.server.engine.embeddedServer
import io.ktor.server.netty.Netty
import io.ktor.server.netty.NettyApplicationEngine
import io.ktor.server.response.header
import io.ktor.server.response.respondBytes
import io.ktor.server.response.respondOutputStream
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingCall
import io.ktor.server.routing.RoutingContext
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import io.ktor.server.websocket.DefaultWebSocketServerSession
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The embedded HTTP server for the web upload page. Static assets are served from [ASSET_ROOT];
 * API calls are authorized by a session cookie issued after a PIN login.
 */
internal class WebUploadServer(
    private val assets: AssetManager,
    private val library: WebUploadLibrary,
    private val uploads: WebUploadUploads,
    private val edits: WebUploadEdits,
    private val sessions: WebUploadSessionStore,
    internal val events: WebUploadEvents,
    private val onActivity: () -> Unit = {},
    private val onTransferStart: () -> Unit = {},
    private val onTransferEnd: () -> Unit = {},
    private val buildExtension: WebUploadBuildExtension = EmptyWebUploadBuildExtension,
    private val requestPolicy: WebUploadRequestPolicy = WebUploadRequestPolicy.testDefault(),
    private val requestLimiter: WebUploadRequestLimiter = WebUploadRequestLimiter(),
    private val webSocketLimiter: WebUploadRequestLimiter = WebUploadRequestLimiter.webSocketDefault(),
    private val mediaLimiter: WebUploadRequestLimiter = WebUploadRequestLimiter.mediaDefault(),
    private val transferLimiter: WebUploadRequestLimiter = WebUploadRequestLimiter.transferDefault(),
    private val maxRomUploadBytes: Long = 32L * 1024 * 1024 * 1024,
    private val maxUploadRequestBytes: Long = DEFAULT_UPLOAD_REQUEST_LIMIT_BYTES,
    private val maxCoverRequestBytes: Long = DEFAULT_COVER_REQUEST_LIMIT_BYTES,
    moshi: Moshi = Moshi.Builder().build(),
) {
    // Set by start and cleared by stop. While it is null, the safe call in stop does nothing.
    private var engine: EmbeddedServer<*, *>? = null

    // Adapters are built once from the injected Moshi instance and reused for every request.
    private val loginAdapter = moshi.adapter(WebUploadApi.LoginRequest::class.java)
    // A parameterized type is needed because a plain List class carries no element type at
    // runtime.
    private val platformsAdapter =
        moshi.adapter<List<WebUploadApi.PlatformDto>>(
            Types.newParameterizedType(List::class.java, WebUploadApi.PlatformDto::class.java),
        )
    private val gamesAdapter =
        moshi.adapter<List<WebUploadApi.GameDto>>(
            Types.newParameterizedType(List::class.java, WebUploadApi.GameDto::class.java),
        )
    private val foldersAdapter = moshi.adapter(WebUploadApi.FoldersResponseDto::class.java)
    private val uploadResponseAdapter = moshi.adapter(WebUploadApi.UploadResponseDto::class.java)
    private val errorAdapter = moshi.adapter(WebUploadApi.ErrorDto::class.java)
    private val gameDetailAdapter = moshi.adapter(WebUploadApi.GameDetailDto::class.java)
    private val metadataEditAdapter = moshi.adapter(WebUploadApi.MetadataEditDto::class.java)

    // Shared by every route guard, the WebSocket session guard and the build extension host.
    // onActivity is handed to it as the authenticated-activity hook, and handleLogin also calls it
    // directly after a successful login.
    private val requestBoundary = WebUploadRequestBoundary(
        policy = requestPolicy,
        limiter = requestLimiter,
        webSocketLimiter = webSocketLimiter,
        mediaLimiter = mediaLimiter,
        sessions = sessions,
        onAuthenticatedActivity = onActivity,
    )

    // Lets the build extension reuse this server's cookie name, auth check, guard profiles and
    // JSON error format. Each member forwards either to the server or to requestBoundary.
    private val buildRouteHost = object : WebUploadBuildRouteHost {
        override val sessions: WebUploadSessionStore get() = this@WebUploadServer.sessions
        override fun isAuthorized(call: RoutingCall): Boolean = this@WebUploadServer.isAuthorized(call)
        override fun issueSessionCookie(call: RoutingCall, token: String) {
            this@WebUploadServer.appendSessionCookie(call, token)
        }

        override suspend fun rejectUnauthorized(call: RoutingCall) = this@WebUploadServer.rejectUnauthorized(call)
        override suspend fun guardStatic(context: RoutingContext, block: suspend () -> Unit) =
            requestBoundary.guard(context, WebUploadRequestProfile.STATIC, block)

        override suspend fun guardRead(context: RoutingContext, block: suspend () -> Unit) =
            requestBoundary.guard(context, WebUploadRequestProfile.AUTH_READ, block)

        override suspend fun guardMutation(context: RoutingContext, block: suspend () -> Unit) =
            requestBoundary.guard(context, WebUploadRequestProfile.AUTH_MUTATION, block)

        override suspend fun guardJsonMutation(context: RoutingContext, block: suspend () -> Unit) =
            requestBoundary.guard(context, WebUploadRequestProfile.AUTH_JSON_MUTATION, block)

        override suspend fun respondError(call: RoutingCall, status: HttpStatusCode, error: String) =
            this@WebUploadServer.respondError(call, status, error)
    }

    // ROM and cover uploads share this single gate, so both kinds of transfer draw on the same
    // transferLimiter and the same start and end callbacks.
    private val transferGate = WebUploadTransferGate(transferLimiter, onTransferStart, onTransferEnd)

    // Writes each uploaded ROM part into its target. The cap is maxRomUploadBytes, which defaults
    // to 32 × 1024³ = 34,359,738,368 bytes.
    internal val romFileStager = WebUploadRomFileStager(uploads, maxRomUploadBytes)

    // Allows a 500 ms grace period and a 1500 ms hard timeout. A failure is only logged, and
    // engine is cleared either way.
    fun stop() {
        runCatching { engine?.stop(STOP_GRACE_MS, STOP_TIMEOUT_MS) }
            .onFailure { Log.w(TAG, "server stop failed", it) }
        engine = null
    }

    // ── engine ──────────────────────────────────────────────────────────────

    internal fun start(port: Int, bindHost: String) {
        // The module lambda installs the plugins and routes on the engine's application.
        val e = createPlainEngine(port, bindHost) { installRoutes(this) }
        // With wait = false the call returns after startup and does not block the caller until
        // shutdown.
        e.start(wait = false)
        // The engine is stored only after start returns. If start throws, the previous reference
        // is kept.
        engine = e
    }

    // Kept separate from start so the same plugins and routes can be installed on any Application
    // instance.
    internal fun installRoutes(application: Application): Unit =
        with(application) {
            // The boundary is installed before WebSockets and before routing.
            requestBoundary.install(this)
            // The server pings every 20 s and allows 40 s before timing a session out. Frames
            // larger than 16 × 1024 bytes are not accepted.
            install(WebSockets) {
                pingPeriodMillis = WEBSOCKET_PING_PERIOD_MS
                timeoutMillis = WEBSOCKET_TIMEOUT_MS
                maxFrameSize = WEBSOCKET_MAX_FRAME_BYTES
            }
            routing {
                // This route has no guarded wrapper. Its guard is applied inside serveEvents
                // through guardWebSocketSession.
                webSocket("/api/events") { serveEvents() }
                get("/") { guarded(WebUploadRequestProfile.STATIC) { serveAsset(call, INDEX_ASSET) } }
                get("/app.css") { guarded(WebUploadRequestProfile.STATIC) { serveAsset(call, "$ASSET_ROOT/app.css") } }
                get("/app.js") { guarded(WebUploadRequestProfile.STATIC) { serveAsset(call, "$ASSET_ROOT/app.js") } }
                get("/logo.webp") {
                    // The logo uses the MEDIA_READ profile, the same as covers, while the other
                    // static assets use STATIC.
                    guarded(WebUploadRequestProfile.MEDIA_READ) { serveAsset(call, "$ASSET_ROOT/logo.webp") }
                }

                // LOGIN has its own profile because the caller has no session yet.
                post("/api/login") { guarded(WebUploadRequestProfile.LOGIN) { handleLogin(call) } }
                // Logout is treated as an authenticated mutation. handleLogout decides the result
                // from whether the cookie's token could be revoked.
                post("/api/logout") { guarded(WebUploadRequestProfile.AUTH_MUTATION) { handleLogout(call) } }
                get("/api/platforms") { guarded(WebUploadRequestProfile.AUTH_READ) { handlePlatforms(call) } }
                get("/api/platforms/{id}/games") {
                    guarded(WebUploadRequestProfile.AUTH_READ) { handleGames(call) }
                }
                get("/api/platforms/{id}/folders") {
                    guarded(WebUploadRequestProfile.AUTH_READ) { handleFolders(call) }
                }
                // The UPLOAD profile guards the request. handleUpload then checks authorization
                // and the transfer gate itself.
                post("/api/platforms/{id}/upload") {
                    guarded(WebUploadRequestProfile.UPLOAD) { handleUpload(call) }
                }
                post("/api/platforms/{id}/delete") {
                    guarded(WebUploadRequestProfile.AUTH_MUTATION) { handleDelete(call) }
                }
                get("/api/platforms/{id}/game") {
                    guarded(WebUploadRequestProfile.AUTH_READ) { handleGameDetail(call) }
                }
                post("/api/platforms/{id}/edit") {
                    // Edits take the JSON-mutation profile, while delete and logout use plain
                    // AUTH_MUTATION.
                    guarded(WebUploadRequestProfile.AUTH_JSON_MUTATION) { handleEdit(call) }
                }
                post("/api/platforms/{id}/cover") {
                    // Covers have their own COVER_UPLOAD profile and a much smaller request cap
                    // than ROM uploads.
                    guarded(WebUploadRequestProfile.COVER_UPLOAD) { handleCoverUpload(call) }
                }
                get("/api/media/cover") {
                    guarded(WebUploadRequestProfile.MEDIA_READ) { handleCover(call) }
                }
                // Extension routes are added last, inside the same routing block, and receive
                // buildRouteHost for auth and guards.
                buildExtension.installRoutes(this, buildRouteHost)
            }
        }

    // This receiver form lets route lambdas write guarded(profile) { ... } directly.
    internal suspend fun RoutingContext.guarded(profile: WebUploadRequestProfile, block: suspend () -> Unit) =
        requestBoundary.guard(this, profile, block)

    // On the JVM, the extension above and this function share the signature (RoutingContext,
    // profile, block), so this one needs a distinct JVM name.
    @JvmName("guardedContext")
    internal suspend fun guarded(context: RoutingContext, profile: WebUploadRequestProfile, block: suspend () -> Unit) =
        requestBoundary.guard(context, profile, block)

    // ── auth helpers ────────────────────────────────────────────────────────

    private fun isAuthorized(call: RoutingCall): Boolean =
        sessions.isValidToken(call.request.cookies["rhsession"])

    // Sends a plain-text 401, unlike respondError, which sends a JSON body.
    private suspend fun rejectUnauthorized(call: RoutingCall) {
        call.respondText("unauthorized", ContentType.Text.Plain, HttpStatusCode.Unauthorized)
    }

    // ── auth endpoints ──────────────────────────────────────────────────────

    internal suspend fun handleLogin(call: RoutingCall) {
        // The body is capped at 1024 bytes. A null result ends the handler without writing any
        // response here.
        val raw = call.receiveBoundedText(LOGIN_BODY_LIMIT_BYTES) ?: return
        // Malformed JSON, a null adapter result and a missing pin all become a null pin and lead
        // to the invalid-pin path.
        val pin = runCatching { loginAdapter.fromJson(raw) }.getOrNull()?.pin
        val token = pin?.let { sessions.redeemPin(it) }
        // Lockout is checked only after a redeem fails. A locked-out caller gets 429 and any other
        // failure gets 401, both with the same "invalid pin" body.
        if (token == null) {
            val status =
                if (sessions.isLockedOut()) HttpStatusCode.TooManyRequests else HttpStatusCode.Unauthorized
            call.respondText("invalid pin", ContentType.Text.Plain, status)
            return
        }
        // Runs only on success, so failed attempts do not count as activity.
        onActivity()
        appendSessionCookie(call, token)
        // Returns 204 with an empty body. The cookie set just above is the only payload.
        call.respondText("", ContentType.Text.Plain, HttpStatusCode.NoContent)
    }

    // The cookie lasts 7 × 24 × 60 × 60 = 604,800 seconds and uses path "/", so every route
    // receives it. httpOnly keeps page scripts from reading it, and SameSite=Strict is added as an
    // extension attribute.
    private fun appendSessionCookie(call: RoutingCall, token: String) {
        call.response.cookies.append(
            Cookie(
                name = "rhsession",
                value = token,
                maxAge = SESSION_COOKIE_MAX_AGE_SECONDS,
                path = "/",
                secure = false,
                httpOnly = true,
                extensions = mapOf(SAMESITE_KEY to SAMESITE_STRICT),
            )
        )
    }

    internal suspend fun handleLogout(call: RoutingCall) {
        // A missing or unknown cookie gets a 401, and in that case no expiring cookie is sent.
        if (!sessions.revokeToken(call.request.cookies["rhsession"])) {
            rejectUnauthorized(call)
            return
        }
        // The cookie is expired with the same name, path and attributes it was issued with, and
        // maxAge 0 tells the browser to drop it.
        call.response.cookies.append(
            Cookie(
                "rhsession", "", maxAge = 0, path = "/",
                secure = false, httpOnly = true, extensions = mapOf(SAMESITE_KEY to SAMESITE_STRICT),
            ),
        )
        call.respondText("", ContentType.Text.Plain, HttpStatusCode.NoContent)
    }

    // ── data endpoints ──────────────────────────────────────────────────────

    internal suspend fun handlePlatforms(call: RoutingCall) {
        // The cookie check runs inside the route guard, before any library access.
        if (!isAuthorized(call)) return rejectUnauthorized(call)
        val dtos =
            library.platforms().map {
                WebUploadApi.PlatformDto(it.id, it.name, it.gameCount, it.writable)
            }
        call.respondText(platformsAdapter.toJson(dtos), ContentType.Application.Json)
    }

    internal suspend fun handleGames(call: RoutingCall) {
        if (!isAuthorized(call)) return rejectUnauthorized(call)
        // A missing id becomes an empty string. That value goes to library.games, and a null
        // result there means 404.
        val platformId = call.parameters["id"].orEmpty()
        val games =
            library.games(platformId)
                ?: run {
                    // return here is a non-local return out of the inline run block, so it ends
                    // handleGames.
                    call.respondText("unknown platform", ContentType.Text.Plain, HttpStatusCode.NotFound)
                    return
                }
        val dtos =
            games.map {
                WebUploadApi.GameDto(
                    it.id, it.name, it.fileName, it.sizeBytes,
                    coverUrl = if (it.hasCover) WebUploadApi.coverUrl(platformId, it.id) else null,
                )
            }
        call.respondText(gamesAdapter.toJson(dtos), ContentType.Application.Json)
    }

    internal suspend fun handleCover(call: RoutingCall) {
        if (!isAuthorized(call)) return rejectUnauthorized(call)
        val platformId = call.request.queryParameters["platformId"].orEmpty()
        val gameId = call.request.queryParameters["gameId"].orEmpty()
        val stream =
            library.cover(platformId, gameId)
                ?: run {
                    call.respondText("no cover", ContentType.Text.Plain, HttpStatusCode.NotFound)
                    return
                }
        // An unparseable content type falls back to application/octet-stream instead of failing
        // the request.
        val type = runCatching { ContentType.parse(stream.contentType) }
            .getOrDefault(ContentType.Application.OctetStream)
        // The cover is written straight into the response stream by writeTo rather than read into
        // a byte array first.
        call.respondOutputStream(type) {
            stream.writeTo(this)
        }
    }

    // The guard wraps the whole socket session. serveEventsSocket receives this server, which
    // gives it access to events.
    internal suspend fun DefaultWebSocketServerSession.serveEvents() =
        requestBoundary.guardWebSocketSession(this) { serveEventsSocket(this@serveEvents, this@WebUploadServer) }

    internal suspend fun handleFolders(call: RoutingCall) {
        if (!isAuthorized(call)) return rejectUnauthorized(call)
        val platformId = call.parameters["id"].orEmpty()
        val targets =
            uploads.targetsFor(platformId)
                ?: run {
                    // Unlike handleGames, which answers an unknown platform with plain text, this
                    // handler answers with a JSON error code.
                    respondError(call, HttpStatusCode.NotFound, "unknown_platform")
                    return
                }
        val writable = targets.map { WebUploadApi.FolderDto(it.folderId, it.label) }
        // Extensions are sorted so the client receives them in a stable order.
        val dto =
            WebUploadApi.FoldersResponseDto(
                folders = writable,
                extensions = uploads.allowedExtensions(platformId).sorted(),
            )
        call.respondText(foldersAdapter.toJson(dto), ContentType.Application.Json)
    }

    internal suspend fun handleUpload(call: RoutingCall) {
        if (!isAuthorized(call)) return rejectUnauthorized(call)
        // The gate is keyed by the client's remote address. When the gate refuses, rejectTransfer
        // sends a 429 with Retry-After; otherwise the upload runs inside the gate.
        transferGate.run(
            remoteKey = call.request.local.remoteAddress,
            onRejected = { rejectTransfer(call) },
            block = { handleUploadInner(call) },
        )
    }

    private suspend fun handleUploadInner(call: RoutingCall) {
        val platformId = call.parameters["id"].orEmpty()
        val targets =
            uploads.targetsFor(platformId)
                ?: run {
                    respondError(call, HttpStatusCode.NotFound, "unknown_platform")
                    return
                }
        // A null target list means the platform is unknown (404). An empty list means the platform
        // exists but has no writable folder (409).
        if (targets.isEmpty()) {
            respondError(call, HttpStatusCode.Conflict, "no_writable_folder")
            return
        }
        val requested = call.request.queryParameters["folder"]
        val target =
            targets.firstOrNull { it.folderId == requested } ?: targets.first()
        // An absent X-File-Size leaves declared null, which is accepted. A header that is present
        // but not a Long, such as "12kb", gets a 400.
        val declared = call.request.headers["X-File-Size"]?.toLongOrNull()
        if (call.request.headers["X-File-Size"] != null && declared == null) {
            respondError(call, HttpStatusCode.BadRequest, "invalid_file_size")
            return
        }
        val allowed = uploads.allowedExtensions(platformId)
        // toMutableSet makes a new set, so anything the stager records in it does not change the
        // collection returned by existingNames.
        val reservedNames = uploads.existingNames(target).toMutableSet()

        // The reader calls this lambda for each file part. The whole request is capped at
        // maxUploadRequestBytes, which by default is 32 GiB plus 1 MiB of multipart overhead.
        val multipart =
            WebUploadMultipartRequest.read(
                call = call,
                maxRequestBytes = maxUploadRequestBytes,
            ) { item ->
                romFileStager.stage(
                    target = target,
                    part = item,
                    allowedExtensions = allowed,
                    existingNames = reservedNames,
                    declaredSize = declared,
                )
            }
        // Invalid maps to 400, LengthRequired to 411 and TooLarge to 413, all with the same
        // "invalid_multipart" code.
        when (multipart) {
            WebUploadMultipartRequest.Outcome.Invalid ->
                respondError(call, HttpStatusCode.BadRequest, "invalid_multipart")

            WebUploadMultipartRequest.Outcome.LengthRequired ->
                respondError(call, HttpStatusCode.LengthRequired, "invalid_multipart")

            WebUploadMultipartRequest.Outcome.TooLarge ->
                respondError(call, HttpStatusCode.PayloadTooLarge, "invalid_multipart")

            is WebUploadMultipartRequest.Outcome.File -> {
                val result = multipart.value
                // The batch is committed only when the staged result reports "ok". Results of any
                // other status are still returned in the 200 body.
                if (result.status == "ok") uploads.onBatchCommitted(platformId)
                // The response always wraps the single staged result in a one-element list.
                val dto = WebUploadApi.UploadResponseDto(listOf(result))
                call.respondText(uploadResponseAdapter.toJson(dto), ContentType.Application.Json)
            }
        }
    }

    // ── mutating library (delete) ───────────────────────────────────────────

    internal suspend fun handleDelete(call: RoutingCall) {
        if (!isAuthorized(call)) return rejectUnauthorized(call)
        val platformId = call.parameters["id"].orEmpty()
        val gameId = call.request.queryParameters["gameId"].orEmpty()
        // A blank gameId is rejected with 400 before storage is touched.
        if (gameId.isBlank()) {
            respondError(call, HttpStatusCode.BadRequest, "not_found"); return
        }
        // The when over DeleteResult is exhaustive: SUCCESS gives 204, NOT_FOUND gives 404,
        // READ_ONLY gives 409 and IO_ERROR gives 500.
        when (uploads.deleteGame(platformId, gameId)) {
            WebUploadUploads.DeleteResult.SUCCESS ->
                call.respondText("", ContentType.Text.Plain, HttpStatusCode.NoContent)
            WebUploadUploads.DeleteResult.NOT_FOUND ->
                respondError(call, HttpStatusCode.NotFound, "not_found")
            WebUploadUploads.DeleteResult.READ_ONLY ->
                respondError(call, HttpStatusCode.Conflict, "read_only")
            WebUploadUploads.DeleteResult.IO_ERROR ->
                respondError(call, HttpStatusCode.InternalServerError, "io_error")
        }
    }

    // ── edit-selected-game screen ───────────────────────────────────────────

    internal suspend fun handleGameDetail(call: RoutingCall) {
        if (!isAuthorized(call)) return rejectUnauthorized(call)
        val platformId = call.parameters["id"].orEmpty()
        val gameId = call.request.queryParameters["gameId"].orEmpty()
        val detail =
            edits.detail(platformId, gameId)
                ?: run {
                    respondError(call, HttpStatusCode.NotFound, "not_found")
                    return
                }
        // The arguments are positional, so their order must match the GameDetailDto constructor.
        val dto =
            WebUploadApi.GameDetailDto(
                detail.id, detail.name, detail.customName, detail.displayName,
                detail.genre, detail.releaseDate, detail.publisher, detail.developer,
                detail.description, detail.isFavorite, detail.isHidden, detail.hasCover,
            )
        call.respondText(gameDetailAdapter.toJson(dto), ContentType.Application.Json)
    }

    internal suspend fun handleEdit(call: RoutingCall) {
        if (!isAuthorized(call)) return rejectUnauthorized(call)
        val platformId = call.parameters["id"].orEmpty()
        val gameId = call.request.queryParameters["gameId"].orEmpty()
        // The edit body is capped at 64 × 1024 bytes. A null result ends the handler without
        // writing any response here.
        val raw = call.receiveBoundedText(EDIT_BODY_LIMIT_BYTES) ?: return
        val dto =
            runCatching { metadataEditAdapter.fromJson(raw) }.getOrNull()
                ?: run {
                    respondError(call, HttpStatusCode.BadRequest, "not_found")
                    return
                }
        val edit =
            WebUploadEdits.MetadataEdit(
                dto.customName, dto.genre, dto.releaseDate, dto.publisher,
                dto.developer, dto.description, dto.isFavorite, dto.isHidden,
            )
        // Text lengths are checked after parsing and before applyEdit. An edit that fails the
        // check gets 413 and is never applied.
        if (!WebUploadEditValidation.hasAllowedTextLengths(edit)) {
            respondError(call, HttpStatusCode.PayloadTooLarge, "edit_too_large")
            return
        }
        // A false result from applyEdit is reported as 404.
        if (!edits.applyEdit(platformId, gameId, edit)) {
            respondError(call, HttpStatusCode.NotFound, "not_found")
            return
        }
        call.respondText("", ContentType.Text.Plain, HttpStatusCode.NoContent)
    }

    internal suspend fun handleCoverUpload(call: RoutingCall) {
        if (!isAuthorized(call)) return rejectUnauthorized(call)
        // This uses the same gate and remote-address key as ROM uploads, so a cover upload and a
        // ROM upload compete for the same limiter.
        transferGate.run(
            remoteKey = call.request.local.remoteAddress,
            onRejected = { rejectTransfer(call) },
            block = { handleCoverUploadInner(call) },
        )
    }

    private suspend fun rejectTransfer(call: RoutingCall) {
        // Retry-After is set before respondError sends the 429, since headers must be in place
        // before the body is written. The value tells the client to wait 5 seconds.
        call.response.header(HttpHeaders.RetryAfter, TRANSFER_RETRY_AFTER_SECONDS)
        respondError(call, HttpStatusCode.TooManyRequests, "transfer_busy")
    }

    private suspend fun handleCoverUploadInner(call: RoutingCall) {
        val platformId = call.parameters["id"].orEmpty()
        val gameId = call.request.queryParameters["gameId"].orEmpty()
        // The cover request is capped at 20 MiB plus 1 MiB of overhead by default. stageCover
        // receives a writer that copies the part into whatever output stream it supplies.
        when (
            val multipart =
                WebUploadMultipartRequest.read(
                    call = call,
                    maxRequestBytes = maxCoverRequestBytes,
                ) { item ->
                    edits.stageCover(
                        platformId = platformId,
                        romId = gameId,
                        fileName = item.originalFileName.orEmpty(),
                        writer = { output -> WebUploadPartStreamer.copy(item, output) },
                    )
                }
        ) {
            WebUploadMultipartRequest.Outcome.Invalid ->
                respondError(call, HttpStatusCode.BadRequest, "invalid_multipart")

            WebUploadMultipartRequest.Outcome.LengthRequired ->
                respondError(call, HttpStatusCode.LengthRequired, "invalid_multipart")

            WebUploadMultipartRequest.Outcome.TooLarge ->
                respondError(call, HttpStatusCode.PayloadTooLarge, "invalid_multipart")

            is WebUploadMultipartRequest.Outcome.File -> when (multipart.value) {
                WebUploadEdits.CoverResult.SUCCESS ->
                    call.respondText("", ContentType.Text.Plain, HttpStatusCode.NoContent)
                WebUploadEdits.CoverResult.NOT_FOUND -> respondError(call, HttpStatusCode.NotFound, "not_found")
                WebUploadEdits.CoverResult.INVALID_IMAGE ->
                    respondError(call, HttpStatusCode.UnsupportedMediaType, "invalid_image")

                WebUploadEdits.CoverResult.IO_ERROR ->
                    respondError(call, HttpStatusCode.InternalServerError, "io_error")
            }
        }
    }

    // All JSON errors share one shape, an ErrorDto holding a short error code, sent with the given
    // status.
    private suspend fun respondError(call: RoutingCall, status: HttpStatusCode, error: String) {
        val json = errorAdapter.toJson(WebUploadApi.ErrorDto(error))
        call.respondText(json, ContentType.Application.Json, status)
    }

    // ── static asset serving ────────────────────────────────────────────────

    internal suspend fun serveAsset(call: RoutingCall, path: String) {
        // The whole asset is read into memory on the IO dispatcher because AssetManager.open
        // blocks. Any exception, including a missing file, becomes null and then 404.
        val bytes =
            withContext(Dispatchers.IO) {
                runCatching { assets.open(path).use { it.readBytes() } }.getOrNull()
            }
        if (bytes == null) {
            call.respondText("not found", ContentType.Text.Plain, HttpStatusCode.NotFound)
            return
        }
        // The content type is chosen by file suffix. For example, "web/app.js" becomes
        // application/javascript, and an unknown suffix becomes octet-stream.
        val contentType =
            when {
                path.endsWith(".html") -> ContentType.Text.Html
                path.endsWith(".css") -> ContentType.Text.CSS
                path.endsWith(".js") -> ContentType.Application.JavaScript
                path.endsWith(".webp") -> WEBP_CONTENT_TYPE
                else -> ContentType.Application.OctetStream
            }
        // The Content-Security-Policy header is added only to HTML responses, which here means the
        // index page.
        if (contentType == ContentType.Text.Html) {
            call.response.header(HEADER_CSP, CSP_SELF_ONLY)
        }
        call.respondBytes(bytes, contentType)
    }

    companion object {
        private const val TAG = "WebUploadServer"
        private const val ASSET_ROOT = "web"
        private const val INDEX_ASSET = "$ASSET_ROOT/index.html"
        private const val STOP_GRACE_MS = 500L
        private const val STOP_TIMEOUT_MS = 1500L
        /**
         * 7 days × 24 hours × 60 minutes × 60 seconds = 604,800 seconds.
         */
        internal val SESSION_COOKIE_MAX_AGE_SECONDS = 7 * 24 * 60 * 60
        private val WEBP_CONTENT_TYPE = ContentType("image", "webp")
        private const val SAMESITE_KEY = "SameSite"
        private const val SAMESITE_STRICT = "Strict"
        private const val WEBSOCKET_PING_PERIOD_MS = 20_000L
        private const val WEBSOCKET_TIMEOUT_MS = 40_000L
        private const val WEBSOCKET_MAX_FRAME_BYTES = 16 * 1024L
        /**
         * Passed to Netty as runningLimit, which caps the number of requests in flight at once.
         */
        private const val MAX_RUNNING_REQUESTS = 32
        private const val REQUEST_READ_TIMEOUT_SECONDS = 120
        private const val RESPONSE_WRITE_TIMEOUT_SECONDS = 120
        private const val MAX_INITIAL_LINE_BYTES = 4_096
        private const val MAX_HEADER_BYTES = 16 * 1024
        private const val MAX_HTTP_CHUNK_BYTES = 64 * 1024
        /**
         * This 1 MiB allowance covers multipart boundaries and part headers on top of the file
         * bytes.
         */
        private const val MULTIPART_OVERHEAD_LIMIT_BYTES = 1024L * 1024L
        /**
         * 32 × 1024³ + 1024² = 34,359,738,368 + 1,048,576 = 34,360,786,944 bytes.
         */
        private const val DEFAULT_UPLOAD_REQUEST_LIMIT_BYTES =
            32L * 1024 * 1024 * 1024 + MULTIPART_OVERHEAD_LIMIT_BYTES
        /**
         * 20 × 1024² + 1024² = 20,971,520 + 1,048,576 = 22,020,096 bytes.
         */
        private const val DEFAULT_COVER_REQUEST_LIMIT_BYTES =
            20L * 1024 * 1024 + MULTIPART_OVERHEAD_LIMIT_BYTES
        private const val LOGIN_BODY_LIMIT_BYTES = 1024
        private const val EDIT_BODY_LIMIT_BYTES = 64 * 1024
        private const val HEADER_CSP = "Content-Security-Policy"
        /**
         * Restricts every resource type to the page's own origin, blocks plugins, and forbids
         * framing the page anywhere.
         */
        private const val CSP_SELF_ONLY =
            "default-src 'self'; img-src 'self'; style-src 'self'; script-src 'self'; " +
                "connect-src 'self'; object-src 'none'; base-uri 'self'; form-action 'self'; " +
                "frame-ancestors 'none'"
        /**
         * Kept as a string because it is written directly as a header value.
         */
        private const val TRANSFER_RETRY_AFTER_SECONDS = "5"
        private const val MS_PER_SECOND = 1_000L

        /**
         * Builds a Netty engine with a single plain HTTP connector on the given host and port. The
         * module is run on the engine's application.
         */
        internal fun createPlainEngine(
            port: Int,
            bindHost: String,
            module: Application.() -> Unit,
        ): EmbeddedServer<*, *> =
            embeddedServer(
                Netty,
                configure = {
                    applyBoundedConnector(port, bindHost)
                },
                module = module,
            )

        /**
         * Sets one connector plus Netty's limits: 32 running requests, 120 s read and write
         * timeouts, a 4 KiB initial line, 16 KiB of headers and 64 KiB chunks.
         */
        private fun NettyApplicationEngine.Configuration.applyBoundedConnector(port: Int, bindHost: String) {
            connectors.add(
                EngineConnectorBuilder().also {
                    it.port = port
                    it.host = bindHost
                },
            )
            runningLimit = MAX_RUNNING_REQUESTS
            requestReadTimeoutSeconds = REQUEST_READ_TIMEOUT_SECONDS
            responseWriteTimeoutSeconds = RESPONSE_WRITE_TIMEOUT_SECONDS
            maxInitialLineLength = MAX_INITIAL_LINE_BYTES
            maxHeaderSize = MAX_HEADER_BYTES
            maxChunkSize = MAX_HTTP_CHUNK_BYTES
            // TCP keep-alive and HTTP/2 are both turned off for this connector.
            tcpKeepAlive = false
            enableHttp2 = false
        }
    }
}
