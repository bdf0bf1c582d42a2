/*
 * Pairs a browser by exchanging a short-lived PIN for a random session token, then checks and
 * revokes those tokens later. A six-digit PIN lives for 30 minutes. Redeeming it creates a 32-byte
 * hex token, and only that token's SHA-256 hex digest is kept, with its issue and expiry times.
 * Every change to the sessions is written through saveTokens as encoded strings, and the
 * constructor reloads them. PIN expiry and lockout use elapsedClock, while session times use
 * clock, and every public method synchronizes on the instance.
 */
package com.obnelia.launcher.webupload

import java.security.MessageDigest
import java.security.SecureRandom

/**
 * Browser sessions: each successful PIN entry issues a cryptographically random
 * token. Tokens can be revoked individually or all at once; only their SHA-256
 * digests are persisted.
 */
class WebUploadSessionStore(
    private val loadTokens: () -> Set<String>,
    private val saveTokens: (Set<String>) -> Unit,
    private val random: SecureRandom = SecureRandom(),
    private val clock: () -> Long = System::currentTimeMillis,
    private val elapsedClock: () -> Long = clock,
) {
    /**
     * Keyed by token digest, so raw tokens are never held past issueToken's return.
     */
    private val sessions = linkedMapOf<String, SessionRecord>()
    private var pin: String? = null
    /**
     * PIN times and lockedUntilMs are elapsedClock readings, and lockedUntilMs of 0 means no
     * lockout.
     */
    private var pinIssuedAtMs = 0L
    private var pinExpiresAtMs = 0L
    private var failedAttempts = 0
    private var lockedUntilMs = 0L

    init {
        val persisted = loadTokens()
        persisted.mapNotNull(SessionRecord.Companion::decode).forEach { sessions[it.digest] = it }
        // A size mismatch means some stored strings failed to decode or shared a digest, so
        // rewriting drops them from storage.
        if (sessions.size != persisted.size || pruneInvalidSessions(clock())) saveSessions()
    }

    @Synchronized
    fun regeneratePin(): String {
        val digits = buildString {
            // Each digit is drawn separately, so leading zeros occur, as in "043917".
            repeat(PIN_LENGTH) { append(random.nextInt(DIGIT_RANGE)) }
        }
        val nowMs = elapsedClock()
        pin = digits
        pinIssuedAtMs = nowMs
        pinExpiresAtMs = safeExpiry(nowMs, PAIRING_CHALLENGE_TTL_MS)
        return digits
    }

    @Synchronized
    fun currentPin(): String? = activePin(elapsedClock())

    @Synchronized
    fun redeemPin(candidate: String): String? {
        // Attempts during a lockout return before registerFailure, so they neither succeed nor
        // extend the lockout.
        if (isLockedOut()) return null
        // With no live PIN the call fails without counting as a wrong guess.
        val active = activePin(elapsedClock()) ?: return null
        if (candidate != active) {
            registerFailure()
            return null
        }
        failedAttempts = 0
        lockedUntilMs = 0L
        return issueToken()
    }

    @Synchronized
    fun issueToken(): String {
        val now = clock()
        pruneInvalidSessions(now)
        // Evicts by earliest issue time, with ties broken by digest, so the new token leaves at
        // most 8 sessions.
        while (sessions.size >= MAX_SESSIONS) {
            val oldest = sessions.values.minWithOrNull(compareBy(SessionRecord::issuedAtMs, SessionRecord::digest)) ?: break
            sessions.remove(oldest.digest)
        }
        var token: String
        var digest: String
        do {
            token = ByteArray(TOKEN_BYTES).also(random::nextBytes).toHex()
            digest = digestToken(token)
        } while (sessions.containsKey(digest))
        sessions[digest] = SessionRecord(digest, now, safeExpiry(now, SESSION_TTL_MS))
        saveSessions()
        return token
    }

    @Synchronized
    fun isLockedOut(): Boolean = elapsedClock() < lockedUntilMs

    private fun registerFailure() {
        failedAttempts += 1
        if (failedAttempts >= MAX_FAILED_ATTEMPTS) {
            // The fifth failure locks for 5000 ms, the sixth for 10000 ms, and the tenth for
            // 160000 ms. From the eleventh on, the shift stops at 6, giving 320000 ms, which is
            // capped to 300000 ms.
            val shift = (failedAttempts - MAX_FAILED_ATTEMPTS).coerceAtMost(MAX_BACKOFF_SHIFT)
            val duration = (LOCKOUT_BASE_MS shl shift).coerceAtMost(LOCKOUT_MAX_MS)
            lockedUntilMs = safeExpiry(elapsedClock(), duration)
        }
    }

    @Synchronized
    fun isValidToken(token: String?): Boolean {
        if (token == null) return false
        val changed = pruneInvalidSessions(clock())
        val digest = digestToken(token)
        // Each stored digest is compared with MessageDigest.isEqual rather than looked up by map
        // key.
        val valid = sessions.values.any {
            MessageDigest.isEqual(it.digest.toByteArray(Charsets.US_ASCII), digest.toByteArray(Charsets.US_ASCII))
        }
        // Sessions pruned during a check are persisted even when the token is invalid.
        if (changed) saveSessions()
        return valid
    }

    @Synchronized
    fun revokeToken(token: String?): Boolean {
        token ?: return false
        val digest = digestToken(token)
        val target = sessions.values.firstOrNull {
            MessageDigest.isEqual(it.digest.toByteArray(Charsets.US_ASCII), digest.toByteArray(Charsets.US_ASCII))
        } ?: return false
        sessions.remove(target.digest)
        saveSessions()
        return true
    }

    @Synchronized
    fun clearSessions() {
        sessions.clear()
        saveSessions()
    }

    private fun activePin(now: Long): String? {
        val active = pin
        // The PIN is also discarded if the clock reads more than 5 minutes before its issue time;
        // once cleared, only regeneratePin restores one.
        return if (active != null && now < pinExpiresAtMs && now >= pinIssuedAtMs - MAX_CLOCK_ROLLBACK_MS) active else {
            pin = null
            pinIssuedAtMs = 0L
            pinExpiresAtMs = 0L
            null
        }
    }

    private fun pruneInvalidSessions(now: Long): Boolean {
        val remove = sessions.values.filter {
            // A session ends at expiry, or if the clock has moved back more than 5 minutes before
            // its issue time.
            now >= it.expiresAtMs || now < it.issuedAtMs - MAX_CLOCK_ROLLBACK_MS
        }
        remove.forEach { sessions.remove(it.digest) }
        return remove.isNotEmpty()
    }

    /**
     * The linked set keeps the map's insertion order in the saved form.
     */
    private fun saveSessions() = saveTokens(sessions.values.mapTo(linkedSetOf(), SessionRecord::encode))

    private data class SessionRecord(
        val digest: String,
        val issuedAtMs: Long,
        val expiresAtMs: Long,
    ) {
        // Produces "v3|issued|expires|digest", the same four-part shape that decode requires.
        fun encode(): String = listOf(RECORD_VERSION, issuedAtMs.toString(), expiresAtMs.toString(), digest)
            .joinToString(DELIMITER)

        companion object {
            fun decode(value: String): SessionRecord? {
                val parts = value.split(DELIMITER)
                if (parts.size != RECORD_PARTS || parts[0] != RECORD_VERSION) return null
                val issuedAt = parts[1].toLongOrNull() ?: return null
                val expiresAt = parts[2].toLongOrNull() ?: return null
                val digest = parts[3]
                // The digest must be 64 lowercase hex characters, which matches what toHex
                // produces from SHA-256.
                if (issuedAt < 0L || expiresAt <= issuedAt || digest.length != SHA_256_HEX_LENGTH || !digest.all { it.isLowerHex() }) return null
                return SessionRecord(digest, issuedAt, expiresAt)
            }

            private fun Char.isLowerHex(): Boolean = this in '0'..'9' || this in 'a'..'f'

            private const val DELIMITER = "|"
            private const val RECORD_PARTS = 4
            private const val RECORD_VERSION = "v3"
            private const val SHA_256_HEX_LENGTH = 64
        }
    }

    companion object {
        const val PIN_LENGTH: Int = 6
        const val MAX_SESSIONS: Int = 8
        const val PAIRING_CHALLENGE_TTL_MS: Long = 30L * 60L * 1_000L
        /** Browser sessions expire after one week. */
        const val SESSION_TTL_MS: Long = 7L * 24L * 60L * 60L * 1_000L
        /** Tolerated backward clock adjustment before a PIN or session is treated as invalid. */
        const val MAX_CLOCK_ROLLBACK_MS: Long = 5L * 60L * 1_000L

        const val MAX_FAILED_ATTEMPTS: Int = 5

        private const val MS_PER_DAY: Long = 24L * 60L * 60L * 1_000L
        private const val DIGIT_RANGE: Int = 10
        private const val TOKEN_BYTES: Int = 32
        private const val LOCKOUT_BASE_MS: Long = 5_000L
        private const val LOCKOUT_MAX_MS: Long = 5L * 60L * 1_000L
        private const val MAX_BACKOFF_SHIFT: Int = 6

        /**
         * Clamps instead of overflowing; if now is within ttlMs of Long.MAX_VALUE, the expiry is
         * Long.MAX_VALUE.
         */
        private fun safeExpiry(now: Long, ttlMs: Long): Long =
            if (now > Long.MAX_VALUE - ttlMs) Long.MAX_VALUE else now + ttlMs

        private fun digestToken(token: String): String =
            MessageDigest.getInstance("SHA-256")
                .digest(token.toByteArray(Charsets.UTF_8))
                .toHex()
    }
}

/**
 * Masking with 0xff turns a negative byte such as -1 into 255, so it formats as "ff".
 */
private fun ByteArray.toHex(): String = joinToString(separator = "") { byte ->
    "%02x".format(byte.toInt() and 0xff)
}
