/*
 * A message-only IllegalStateException subtype that callers can catch on its own.
 */
package com.obnelia.launcher.domain.usecase.retroachievements

class UnsupportedConsoleException(message: String) :
    IllegalStateException(message)
