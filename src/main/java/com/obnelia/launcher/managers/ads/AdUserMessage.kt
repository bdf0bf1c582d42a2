/*
 * A closed set of two values, Unavailable and ConsentDeclined, for ad-related user messages.
 */
package com.obnelia.launcher.managers.ads

enum class AdUserMessage {
    Unavailable,
    ConsentDeclined
}
