/*
 * Stores the web upload server's port, idle timeout, encoded session records and dev token in a
 * private SharedPreferences file. Port and idle timeout are read once into StateFlows at
 * construction. Each of their setters clamps its input, updates the flow, then writes the same
 * value asynchronously. Session records and the dev token are read from prefs on each call.
 */
package com.obnelia.launcher.data.preferences

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Web upload server settings: port, idle timeout, stored session records and
 * the dev token.
 */
@Singleton
class WebUploadPreferences @Inject constructor(
    @ApplicationContext context: Context,
) {
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private val _port = MutableStateFlow(prefs.getInt(KEY_PORT, DEFAULT_PORT))
    val port: StateFlow<Int> = _port.asStateFlow()

    private val _idleTimeoutMinutes =
        MutableStateFlow(prefs.getInt(KEY_IDLE_TIMEOUT_MIN, DEFAULT_IDLE_TIMEOUT_MIN))
    val idleTimeoutMinutes: StateFlow<Int> = _idleTimeoutMinutes.asStateFlow()

    fun setPort(port: Int) {
        // Out-of-range values are clamped, not rejected: 80 becomes 1024 and 70000 becomes 65535.
        val clamped = port.coerceIn(MIN_PORT, MAX_PORT)
        _port.value = clamped
        prefs.edit().putInt(KEY_PORT, clamped).apply()
    }

    fun setIdleTimeoutMinutes(minutes: Int) {
        // Negative minutes become 0, which turns the timeout off, and 2000 becomes 1440.
        val clamped = minutes.coerceIn(IDLE_TIMEOUT_OFF, MAX_IDLE_TIMEOUT_MIN)
        _idleTimeoutMinutes.value = clamped
        prefs.edit().putInt(KEY_IDLE_TIMEOUT_MIN, clamped).apply()
    }

    /** Encoded session records as stored. */
    fun sessionRecords(): Set<String> =
        prefs.getStringSet(KEY_SESSION_RECORDS, emptySet())?.toSet() ?: emptySet()

    fun setSessionRecords(records: Set<String>) {
        // Replaces the whole stored set, so any record not in records is dropped.
        prefs.edit().putStringSet(KEY_SESSION_RECORDS, records).apply()
    }

    /** Removes the legacy session keys if any of them is present. */
    fun purgeLegacySessionKeys() {
        // Skips opening an editor when neither legacy key is present.
        if (!prefs.contains(KEY_SESSION_TOKENS) &&
            !prefs.contains(KEY_LEGACY_TRANSPORT_VERSION)
        ) return
        prefs.edit()
            .remove(KEY_SESSION_TOKENS)
            .remove(KEY_LEGACY_TRANSPORT_VERSION)
            .apply()
    }

    /** Stored dev token; null when unset. */
    fun devToken(): String? = prefs.getString(KEY_DEV_TOKEN, null)

    fun setDevToken(token: String) {
        prefs.edit().putString(KEY_DEV_TOKEN, token).apply()
    }

    companion object {
        private const val PREFS_NAME = "web_upload"
        private const val KEY_PORT = "port"
        private const val KEY_IDLE_TIMEOUT_MIN = "idle_timeout_min"
        private const val KEY_SESSION_RECORDS = "session_records"
        private const val KEY_SESSION_TOKENS = "session_tokens"
        private const val KEY_LEGACY_TRANSPORT_VERSION = "session_transport_version"
        private const val KEY_DEV_TOKEN = "dev_token"

        const val DEFAULT_PORT = 8080
        /**
         * setPort clamps into MIN_PORT..MAX_PORT, so it never stores a port below 1024.
         */
        const val MIN_PORT = 1024
        const val MAX_PORT = 65535

        /** Idle timeout in minutes; 0 = off. */
        const val IDLE_TIMEOUT_OFF = 0
        const val DEFAULT_IDLE_TIMEOUT_MIN = 30
        /**
         * 1440 minutes is 24 hours, the upper bound for setIdleTimeoutMinutes.
         */
        const val MAX_IDLE_TIMEOUT_MIN = 1440
    }
}
