package com.obnelia.launcher.webupload

/**
 * Host and Origin must match exactly. With a null port, "localhost" is accepted but "localhost:80"
 * is not.
 */
internal class WebUploadRequestPolicy(host: String, port: Int? = null) {
    private val authority = if (port == null) host else "$host:$port"
    private val origin = "http://$authority"

    fun isAllowedHost(candidate: String?): Boolean = candidate == authority

    /**
     * A null candidate never matches, and the origin is always plain http.
     */
    fun isAllowedOrigin(candidate: String?): Boolean = candidate == origin

    companion object {
        const val MUTATION_HEADER = "X-ObneLia-Request"
        const val MUTATION_HEADER_VALUE = "1"

        fun testDefault(): WebUploadRequestPolicy = WebUploadRequestPolicy("localhost")
    }
}
