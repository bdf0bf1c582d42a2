package com.obnelia.launcher.webupload

import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class WebUploadSessionStoreTest {

    private var now = 1_000_000L
    private var persisted: Set<String> = emptySet()

    private fun store() = WebUploadSessionStore(
        loadTokens = { persisted },
        saveTokens = { persisted = it },
        clock = { now },
    )

    @Test
    fun pinLoginIssuesATokenThatSurvivesARestartAndCanBeRevoked() {
        val sessions = store()
        val pin = sessions.regeneratePin()

        val token = sessions.redeemPin(pin)

        assertNotNull(token)
        assertTrue(store().isValidToken(token))
        assertFalse("only digests are stored", persisted.any { it.contains(token!!) })
        assertTrue(sessions.revokeToken(token))
        assertFalse(store().isValidToken(token))
    }

    @Test
    fun fiveWrongPinsLockOutEvenTheRightPinUntilTheBackoffPasses() {
        val sessions = store()
        val pin = sessions.regeneratePin()
        val wrong = if (pin == "000000") "111111" else "000000"

        repeat(WebUploadSessionStore.MAX_FAILED_ATTEMPTS) { assertNull(sessions.redeemPin(wrong)) }

        assertTrue(sessions.isLockedOut())
        assertNull(sessions.redeemPin(pin))
        now += 5_000L
        assertFalse(sessions.isLockedOut())
        assertNotNull(sessions.redeemPin(pin))
    }

    @Test
    fun pinExpiresAfterItsTimeToLive() {
        val sessions = store()
        val pin = sessions.regeneratePin()

        now += WebUploadSessionStore.PAIRING_CHALLENGE_TTL_MS

        assertNull(sessions.currentPin())
        assertNull(sessions.redeemPin(pin))
    }
}
