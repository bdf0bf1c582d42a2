/*
 * Kinds of body an upload request can carry: none, JSON or multipart.
 */
package com.obnelia.launcher.webupload

internal enum class WebUploadRequestBodyType {
    NONE,
    JSON,
    MULTIPART,
}
