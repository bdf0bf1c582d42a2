/*
 * Forwards each string emitted by a flow to the connected WebSocket client as one text frame.
 */
package com.obnelia.launcher.webupload

import io.ktor.server.websocket.DefaultWebSocketServerSession
import io.ktor.websocket.Frame

import kotlinx.coroutines.flow.FlowCollector

internal class EventSender(
    private val session: DefaultWebSocketServerSession,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        session.send(Frame.Text(value))
    }
}
