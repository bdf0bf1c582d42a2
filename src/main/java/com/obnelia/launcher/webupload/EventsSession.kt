/*
 * Serves one events WebSocket connection: a child coroutine pushes server events to the client
 * while the caller reads incoming frames only to detect the end. A Close frame or a closed
 * incoming channel ends the loop.
 */
package com.obnelia.launcher.webupload

import io.ktor.server.websocket.DefaultWebSocketServerSession
import io.ktor.websocket.Frame

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch

internal class EventsSession(
    private val session: DefaultWebSocketServerSession,
    private val server: WebUploadServer,
) {
    suspend fun run(scope: CoroutineScope) {
        val job =
            scope.launch {
                EventSenderScope(server, session).run()
            }
        try {
            // Keep forwarding events until the client closes the socket
            for (frame in session.incoming) {
                if (frame is Frame.Close) break
            }
        } finally {
            // Runs on normal exit and on exceptions, so the sender job is stopped and awaited
            // before run returns.
            job.cancelAndJoin()
        }
    }
}
