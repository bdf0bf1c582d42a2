package com.obnelia.launcher.domain.usecase.retroachievements

/** Epoch-millis clock. */
internal var clock: () -> Long = System::currentTimeMillis
