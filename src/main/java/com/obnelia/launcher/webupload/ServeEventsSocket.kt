package com.obnelia.launcher.webupload

import android.util.Log
import io.ktor.server.websocket.DefaultWebSocketServerSession
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

/**
 * Serves the events socket of [session] until it ends. Cancellation is
 * rethrown; any other failure is logged as the socket closing.
 */
internal suspend fun serveEventsSocket(
    session: DefaultWebSocketServerSession,
    server: WebUploadServer,
) {
    try {
        // coroutineScope waits for child coroutines and surfaces their failures here.
        coroutineScope { forwardEvents(session, server) }
    } catch (e: CancellationException) {
        // Rethrown so the caller's cancellation propagates instead of being logged as a normal
        // close.
        throw e
    } catch (_: Throwable) {
        Log.d("WebUploadServer", "Events socket closed")
    }
}

/**
 * Forwards the server's events to [session] until the client closes it; the sender runs as a
 * child of this scope.
 */
internal suspend fun CoroutineScope.forwardEvents(
    session: DefaultWebSocketServerSession,
    server: WebUploadServer,
) = EventsSession(session, server).run(this)
