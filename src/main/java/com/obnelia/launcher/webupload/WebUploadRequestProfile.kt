package com.obnelia.launcher.webupload

/**
 * Per-route rules: whether a session is required, whether the request counts as a mutation, and
 * which body type is expected.
 */
internal enum class WebUploadRequestProfile(
    val requiresSession: Boolean,
    val isMutation: Boolean,
    val bodyType: WebUploadRequestBodyType
) {
    STATIC(requiresSession = false, isMutation = false, bodyType = WebUploadRequestBodyType.NONE),
    /**
     * LOGIN is the only profile that mutates without a session.
     */
    LOGIN(
        requiresSession = false,
        isMutation = true,
        bodyType = WebUploadRequestBodyType.JSON
    ),
    AUTH_READ(requiresSession = true, isMutation = false, bodyType = WebUploadRequestBodyType.NONE),
    /**
     * This mutation carries no body, unlike the JSON and multipart variants.
     */
    AUTH_MUTATION(requiresSession = true, isMutation = true, bodyType = WebUploadRequestBodyType.NONE),
    AUTH_JSON_MUTATION(
        requiresSession = true,
        isMutation = true,
        bodyType = WebUploadRequestBodyType.JSON
    ),
    AUTH_MULTIPART_MUTATION(
        requiresSession = true,
        isMutation = true,
        bodyType = WebUploadRequestBodyType.MULTIPART
    ),
    /** A ROM upload: a multipart mutation of a signed-in session. */
    UPLOAD(requiresSession = true, isMutation = true, bodyType = WebUploadRequestBodyType.MULTIPART),
    /** A cover upload: a multipart mutation of a signed-in session. */
    COVER_UPLOAD(requiresSession = true, isMutation = true, bodyType = WebUploadRequestBodyType.MULTIPART),
    /**
     * Media reads (the logo and covers) carry no body and need no session here: the logo shows on
     * the sign-in screen, and the cover handler checks the session itself.
     */
    MEDIA_READ(requiresSession = false, isMutation = false, bodyType = WebUploadRequestBodyType.NONE)
}
