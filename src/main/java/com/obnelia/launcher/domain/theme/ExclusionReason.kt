/*
 * Lists four exclusion reasons: DEVICE, BEHAVIOUR, URI and INTERNAL.
 */
package com.obnelia.launcher.domain.theme

enum class ExclusionReason { DEVICE, BEHAVIOUR, URI, INTERNAL }
