/*
 * Streams the server's event flow to one WebSocket session, sending each event as text, until
 * collection stops.
 */
package com.obnelia.launcher.webupload

import io.ktor.server.websocket.DefaultWebSocketServerSession

internal class EventSenderScope(
    private val server: WebUploadServer,
    private val session: DefaultWebSocketServerSession,
) {
    suspend fun run() {
        server.events.events.collect(EventSender(session))
    }
}
