package com.obnelia.launcher.managers

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.SystemClock
import android.util.Log
import com.obnelia.launcher.R
import com.obnelia.launcher.data.preferences.WebUploadPreferences
import com.obnelia.launcher.services.WebUploadForegroundService
import com.obnelia.launcher.webupload.WebUploadBuildExtension
import com.obnelia.launcher.webupload.WebUploadEdits
import com.obnelia.launcher.webupload.WebUploadEvents
import com.obnelia.launcher.webupload.WebUploadLibrary
import com.obnelia.launcher.webupload.WebUploadNetworkGuard
import com.obnelia.launcher.webupload.WebUploadNsdAdvertiser
import com.obnelia.launcher.webupload.WebUploadRequestPolicy
import com.obnelia.launcher.webupload.WebUploadServer
import com.obnelia.launcher.webupload.WebUploadServerState
import com.obnelia.launcher.webupload.WebUploadSessionStore
import com.obnelia.launcher.webupload.WebUploadUploads
import dagger.hilt.android.qualifiers.ApplicationContext
import java.net.ServerSocket
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * App-scoped owner of the Web Upload HTTP server.
 *
 * Start and stop requests go through [WebUploadForegroundService]. State
 * (URL, port, PIN) is owned here in the app-scoped Hilt graph and exposed
 * via [state].
 */
@Singleton
class WebUploadServerManager
@Inject
constructor(
    @ApplicationContext private val context: Context,
    private val preferences: WebUploadPreferences,
    private val library: WebUploadLibrary,
    private val uploads: WebUploadUploads,
    private val edits: WebUploadEdits,
    private val events: WebUploadEvents,
    private val buildExtension: WebUploadBuildExtension,
    private val nsdAdvertiser: WebUploadNsdAdvertiser,
    private val applicationScope: CoroutineScope
) {
    private val _state = MutableStateFlow<WebUploadServerState>(WebUploadServerState.Stopped)
    val state: StateFlow<WebUploadServerState> = _state.asStateFlow()

    private val networkGuard = WebUploadNetworkGuard(
        context.getSystemService(ConnectivityManager::class.java)!!
    )
    private val lifecycleMutex = Mutex()

    /** Guarded by [lifecycleMutex]; read racily only for the idle predicate. */
    @Volatile private var server: WebUploadServer? = null

    /** Survives server stop/start so pairings outlive a single serving session. */
    @Volatile private var sessionStore: WebUploadSessionStore? = null

    /** Idle-timeout watchdog; cancelled on stop. */
    @Volatile private var idleJob: Job? = null

    // Wall-clock millis, compared only against System.currentTimeMillis() in the watchdog.
    @Volatile private var lastActivityMs = 0L

    private val inFlightTransfers = AtomicInteger(0)

    private fun recordActivity() {
        lastActivityMs = System.currentTimeMillis()
    }

    private fun beginTransfer() {
        inFlightTransfers.incrementAndGet()
        recordActivity()
    }

    private fun endTransfer() {
        // While this counter is above zero, shouldAutoStop never fires. Each beginTransfer must be
        // paired with exactly one endTransfer.
        inFlightTransfers.decrementAndGet()
        // Transfer completion restarts the idle window.
        recordActivity()
    }

    // ---- lifecycle API ----

    /** Request the foreground service to start serving. */
    fun requestStart() {
        // Ignore the request while already Running or Starting.
        if (
            _state.value is WebUploadServerState.Running ||
                _state.value is WebUploadServerState.Starting
        ) {
            return
        }
        // Set before the service starts, so repeated requests are ignored until the start settles.
        _state.value = WebUploadServerState.Starting
        context.startForegroundService(
            Intent(context, WebUploadForegroundService::class.java)
                .setAction("com.obnelia.launcher.action.WEB_UPLOAD_START")
        )
    }

    /** Request the foreground service to stop serving. */
    fun requestStop() {
        context.startService(
            Intent(context, WebUploadForegroundService::class.java)
                .setAction("com.obnelia.launcher.action.WEB_UPLOAD_STOP")
        )
    }

    fun isCurrentNetworkGeneration(generation: Long): Boolean =
        networkGuard.isCurrentGeneration(generation)

    /**
     * Bind the server to the current network address, generate a fresh PIN,
     * and start listening. Returns false on failure (state -> Error).
     */
    suspend fun startServer(): Boolean =
        withContext(Dispatchers.IO) {
            lifecycleMutex.withLock { startServerLocked() }
        }

    private suspend fun startServerLocked(): Boolean {
        // A start that queues behind a completed start is a no-op. It reports success only if that
        // earlier start reached Running.
        if (server != null) {
            return _state.value is WebUploadServerState.Running
        }
        // Set again here because the service can reach this path without requestStart having run.
        _state.value = WebUploadServerState.Starting
        val preferredPort = preferences.port.value

        val port = selectAvailablePort(
            preferredPort = preferredPort,
            maxAttempts = MAX_PORT_ATTEMPTS,
            isPortFree = ::isPortFree
        )
        if (port == null) {
            fail(context.getString(R.string.web_upload_error_no_port))
            return false
        }
        val networkIdentity = networkGuard.resolve()
        if (networkIdentity == null) {
            fail(context.getString(R.string.web_upload_error_no_network))
            return false
        }
        val address = networkIdentity.ipAddress
        // Drop session data stored under legacy preference keys.
        preferences.purgeLegacySessionKeys()
        val store = getOrCreateSessionStore()
        // Fresh PIN per serving session.
        val pin = store.regeneratePin()

        var candidate: WebUploadServer? = null
        return try {
            val freshServer =
                WebUploadServer(
                    assets = context.assets,
                    library = library,
                    uploads = uploads,
                    edits = edits,
                    sessions = store,
                    events = events,
                    onActivity = ::recordActivity,
                    onTransferStart = { beginTransfer() },
                    onTransferEnd = { endTransfer() },
                    buildExtension = buildExtension,
                    requestPolicy = WebUploadRequestPolicy(address, port)
                )
            candidate = freshServer
            freshServer.start(port = port, bindHost = address)
            registerDiscovery(port)
            networkGuard.start(networkIdentity, ::requestStopForNetworkChange)
            // Assigned only after binding, discovery and the network guard have all succeeded, so
            // a non-null server always means a fully started session.
            server = freshServer
            // Resets the idle window so a timestamp left over from an earlier session cannot
            // trigger an immediate auto-stop.
            recordActivity()
            _state.value =
                WebUploadServerState.Running(ip = address, port = port, pin = pin)
            Log.i(TAG, "Web upload server running on http://$address:$port")
            buildExtension.onServerStarted()
            // Best-effort removal of stray temp files; failure does not abort the start.
            runCatching { uploads.cleanStrayTemps() }
                .onFailure { Log.w(TAG, "stray temp cleanup failed", it) }
            startIdleWatchdog()
            true
        } catch (exception: Throwable) {
            Log.e(TAG, "Web upload server failed to start", exception)
            networkGuard.stop()
            nsdAdvertiser.unregister()
            // The server may already be listening when a later step throws, and it is not yet
            // stored in server, so it is stopped here. runCatching keeps a failing stop from
            // replacing the original error.
            runCatching { candidate?.stop() }
            server = null
            fail(context.getString(R.string.web_upload_error_start_failed))
            false
        }
    }

    private fun registerDiscovery(port: Int) {
        runCatching { nsdAdvertiser.register(port) }
            .onFailure { Log.w(TAG, "mDNS registration failed", it) }
    }

    /**
     * Stop serving. Returns false when the stop is no longer requested or
     * [expectedNetworkGeneration] is stale.
     */
    suspend fun stopServer(
        expectedNetworkGeneration: Long? = null,
        isStillRequested: () -> Boolean = { true }
    ): Boolean =
        withContext(Dispatchers.IO) {
            lifecycleMutex.withLock {
                // Checked after acquiring the lock, so a stop that waited behind a restart is
                // dropped if it is no longer wanted.
                if (!isStillRequested()) return@withLock false
                stopServerLocked(expectedNetworkGeneration)
            }
        }

    private fun stopServerLocked(expectedNetworkGeneration: Long?): Boolean {
        if (!teardownLocked(expectedNetworkGeneration)) return false
        _state.value =
            stoppedState(
                stopError = expectedNetworkGeneration?.let {
                    context.getString(R.string.web_upload_error_network_changed)
                },
                current = _state.value
            )
        return true
    }

    private fun teardownLocked(expectedNetworkGeneration: Long?): Boolean {
        // A stale network generation makes the guard refuse. Nothing is torn down and the state is
        // left untouched.
        if (!networkGuard.stop(expectedNetworkGeneration)) return false
        idleJob?.cancel()
        idleJob = null
        nsdAdvertiser.unregister()
        runCatching { server?.stop() }
        server = null
        return true
    }

    /**
     * Polls the idle timeout while the server runs. HTTP activity updates
     * lastActivityMs, which is re-read on every tick; in-flight transfers
     * never auto-stop. The stop travels through the service action, so
     * lifecycle ownership stays in one place.
     */
    private fun startIdleWatchdog() {
        // Cancelling first keeps at most one watchdog alive across restarts.
        idleJob?.cancel()
        idleJob = applicationScope.launch {
            // Reads server without the lock. The loop ends on the first tick after teardown clears
            // it.
            while (server != null) {
                delay(IDLE_CHECK_INTERVAL_MS)
                val timeoutMinutes = preferences.idleTimeoutMinutes.value
                if (shouldAutoStop(
                        lastActivityMs = lastActivityMs,
                        nowMs = System.currentTimeMillis(),
                        timeoutMinutes = timeoutMinutes,
                        inFlightTransfers = inFlightTransfers.get()
                    )
                ) {
                    Log.i(TAG, "Web upload server idle for ${timeoutMinutes}m — auto-stopping")
                    // Only one stop request is issued per watchdog run. The loop exits right after
                    // sending it.
                    requestStop()
                    return@launch
                }
            }
        }
    }

    /**
     * Revokes every pairing. Without a session store yet, the persisted
     * session records are cleared directly.
     */
    fun clearPairedSessions() {
        // Falls back to the preferences only when no store exists, so a live store's in-memory
        // state is also cleared.
        sessionStore?.clearSessions() ?: preferences.setSessionRecords(emptySet())
    }

    // Synchronized so concurrent callers share one store and its pairings.
    @Synchronized
    private fun getOrCreateSessionStore(): WebUploadSessionStore {
        sessionStore?.let { return it }
        val created =
            WebUploadSessionStore(
                loadTokens = preferences::sessionRecords,
                saveTokens = preferences::setSessionRecords,
                elapsedClock = SystemClock::elapsedRealtime
            )
        sessionStore = created
        return created
    }

    private fun fail(message: String) {
        // Clearing server lets the next start proceed instead of short-circuiting on a stale
        // instance.
        server = null
        _state.value =
            WebUploadServerState.Error(message = message)
    }

    // The probe binds and releases at once. Another process can take the port before the real
    // bind, and that failure lands in the catch below.
    private fun isPortFree(port: Int): Boolean =
        runCatching { ServerSocket(port).close() }.isSuccess

    private fun requestStopForNetworkChange(generation: Long) {
        Log.i(TAG, "Approved Web Upload network identity changed; stopping generation $generation")
        context.startService(
            Intent(context, WebUploadForegroundService::class.java)
                .setAction("com.obnelia.launcher.action.WEB_UPLOAD_STOP")
                .putExtra("com.obnelia.launcher.extra.WEB_UPLOAD_NETWORK_GENERATION", generation)
        )
    }

    companion object {
        private const val TAG = "WebUploadServerManager"

        /** Idle-timeout poll tick; re-reads the preference on every fire. */
        private const val IDLE_CHECK_INTERVAL_MS = 60_000L

        /** Fallback port search width when the preferred port is taken. */
        const val MAX_PORT_ATTEMPTS = 10
        /**
         * Example: preferred 8080 with 10 attempts probes 8080 through 8089. Preferred 65530
         * probes only 65530 through 65535, because the sequence stops at the top port. An
         * out-of-range port or maxAttempts <= 0 yields null.
         */
        private const val MIN_TCP_PORT = 1
        private const val MAX_TCP_PORT = 65_535

        /** Pure port selection with an injectable availability probe. */
        internal fun selectAvailablePort(
            preferredPort: Int,
            maxAttempts: Int,
            isPortFree: (Int) -> Boolean
        ): Int? =
            if (preferredPort !in MIN_TCP_PORT..MAX_TCP_PORT || maxAttempts <= 0) null
            else
                generateSequence(preferredPort) { port ->
                    if (port >= MAX_TCP_PORT) null else port + 1
                }.take(maxAttempts).firstOrNull(isPortFree)

        /**
         * Example: a 5-minute timeout is 300_000 ms. With last activity at 1_000_000 and now at
         * 1_300_000, the predicate returns true. The product is Long, so large minute values do
         * not overflow Int.
         */
        private const val MS_PER_MINUTE = 60_000L

        /**
         * Grace-window idle predicate: disabled (0) or in-flight transfers
         * never auto-stop; otherwise stop once a full idle window has elapsed
         * since the last recorded activity.
         */
        internal fun shouldAutoStop(
            lastActivityMs: Long,
            nowMs: Long,
            timeoutMinutes: Int,
            inFlightTransfers: Int
        ): Boolean =
            when {
                timeoutMinutes <= 0 -> false // Disabled
                inFlightTransfers > 0 -> false // Never fire mid-transfer
                else -> nowMs - lastActivityMs >= timeoutMinutes * MS_PER_MINUTE
            }

        /** Stop transition: a stop error wins, otherwise an existing error is kept. */
        internal fun stoppedState(
            stopError: String?,
            current: WebUploadServerState
        ): WebUploadServerState =
            (stopError ?: (current as? WebUploadServerState.Error)?.message)?.let {
                // Example: a network-change stop yields Error with that message. With no stop
                // error, an existing Error keeps its message and any other state becomes Stopped.
                WebUploadServerState.Error(it)
            } ?: WebUploadServerState.Stopped
    }
}
