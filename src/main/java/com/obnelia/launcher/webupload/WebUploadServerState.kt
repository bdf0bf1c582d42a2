/*
 * Models the upload server's lifecycle as a closed set of states: stopped, starting, running with
 * address and PIN, or failed with a message.
 */
package com.obnelia.launcher.webupload

sealed interface WebUploadServerState {
    data object Stopped : WebUploadServerState
    data object Starting : WebUploadServerState
    data class Running(val ip: String, val port: Int, val pin: String) :
        WebUploadServerState {
        /**
         * Rebuilt from ip and port on each read, always with the plain http scheme.
         */
        val url: String get() = "http://$ip:$port"
    }
    data class Error(val message: String) : WebUploadServerState
}
