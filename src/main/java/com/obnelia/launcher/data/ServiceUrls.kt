package com.obnelia.launcher.data

/**
 * Base URLs of the outside services. A run may point one elsewhere, such as at the stub server
 * under stubs/server, with the system property `obnelia.url.<key>`; without it the service's own
 * URL is used.
 */
object ServiceUrls {
    fun resolve(key: String, default: String): String =
        System.getProperty("obnelia.url.$key")?.takeIf { it.isNotBlank() } ?: default
}
