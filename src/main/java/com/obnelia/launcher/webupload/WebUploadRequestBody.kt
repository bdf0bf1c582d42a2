/*
 * Reads a request body as UTF-8 text up to maxBytes, answering 413 and returning null when it is
 * larger, so a null result means the response is already sent.
 */
package com.obnelia.launcher.webupload

import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.receiveNullable
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingCall
import io.ktor.util.reflect.TypeInfo
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.readRemaining
import kotlin.reflect.typeOf
import kotlinx.io.readByteArray

suspend fun RoutingCall.receiveBoundedText(maxBytes: Int): String? {
    // A missing or non-numeric Content-Length skips this early check and leaves the limit to the
    // read below.
    val declaredLength = request.headers[HttpHeaders.ContentLength]?.toLongOrNull()
    if (declaredLength != null && declaredLength > maxBytes) {
        respondText("request body too large", ContentType.Text.Plain, HttpStatusCode.PayloadTooLarge)
        return null
    }

    // A null channel raises the same exception type used when a body cannot be converted.
    val channel = receiveNullable<ByteReadChannel>() ?: throw CannotTransformContentToTypeException(
        TypeInfo(ByteReadChannel::class, typeOf<ByteReadChannel>()).kotlinType!!,
    )
    // Read one byte past the limit so an oversized body can be detected.
    val body = channel.readRemaining(maxBytes.toLong() + 1).readByteArray()
    // With maxBytes 1000, reading 1001 bytes means the body was too large even if Content-Length
    // claimed less.
    if (body.size > maxBytes) {
        respondText("request body too large", ContentType.Text.Plain, HttpStatusCode.PayloadTooLarge)
        return null
    }
    return body.toString(Charsets.UTF_8)
}
