/*
 * Forwards platform-created events from the setup coordinator into a scan queue channel. It
 * completes the deferred once subscribed, so a caller awaiting it knows that events emitted from
 * then on reach this collector.
 */
package com.obnelia.launcher.ui

import com.obnelia.launcher.managers.PlatformCreatedEvent
import com.obnelia.launcher.managers.SetupCoordinator
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.onSubscription

internal suspend fun collectPlatformCreatedEvents(
    setupCoordinator: SetupCoordinator,
    platformCreatedSubscription: CompletableDeferred<Unit>,
    setupScanQueue: Channel<PlatformCreatedEvent>
) {
    setupCoordinator.platformCreatedEvents
        .onSubscription {
            // Signal that the collector is subscribed to the event flow.
            platformCreatedSubscription.complete(Unit)
        }
        .collect { event ->
            setupScanQueue.send(event)
        }
}
