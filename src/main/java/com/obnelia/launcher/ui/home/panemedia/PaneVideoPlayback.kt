package com.obnelia.launcher.ui.home.panemedia

/**
 * Whether the pane will play video: it must be visible, have screenshot video
 * enabled in its [layers], and have a non-blank [videoUri].
 */
internal fun paneWillPlayVideo(
    layers: PaneMediaLayers,
    videoUri: String?,
    paneVisible: Boolean,
): Boolean =
    paneVisible && layers.screenshotVideo && !videoUri.isNullOrBlank()

/**
 * Next mount state of the pane's video. A mounted player that stops while its
 * gates are closed is disarmed into a new epoch; otherwise only the mounted
 * flag follows [playing].
 */
internal fun paneVideoMountArmingAfter(
    previous: PaneVideoMountArming,
    gatesOpenExceptDwell: Boolean,
    playing: Boolean,
): PaneVideoMountArming =
    when {
        // This is checked first, so a stop while the gates are closed starts a new epoch, and the
        // next mount waits the remount delay. A stop while the gates are open only clears the
        // mounted flag and keeps the epoch.
        previous.mounted && !playing && !gatesOpenExceptDwell ->
            PaneVideoMountArming(epoch = previous.epoch + 1, mounted = false)
        // Returns the same instance when nothing changed, so observers comparing values see no
        // update.
        previous.mounted == playing -> previous
        else -> previous.copy(mounted = playing)
    }

/**
 * Whether the pane owns GameMedia's video: in list view the list setting
 * applies and the pane counts as visible; in grid view the grid pane setting
 * and the detail pane's visibility apply.
 */
internal fun paneOwnsGameMediaVideo(
    listView: Boolean,
    listScreenshotVideoEnabled: Boolean,
    gridDetailPaneVisible: Boolean,
    gridPaneScreenshotVideoEnabled: Boolean,
    browsingGames: Boolean,
): Boolean =
    shouldPaneVideoDisplaceGameMediaVideo(
        paneScreenshotVideoEnabled = if (listView) listScreenshotVideoEnabled else gridPaneScreenshotVideoEnabled,
        paneVisible = listView || gridDetailPaneVisible,
        browsingGames = browsingGames,
    )

/** Whether the pane's video displaces GameMedia's video. */
internal fun shouldPaneVideoDisplaceGameMediaVideo(
    paneScreenshotVideoEnabled: Boolean,
    paneVisible: Boolean,
    browsingGames: Boolean,
): Boolean = paneScreenshotVideoEnabled && paneVisible && browsingGames

/**
 * Settle dwell before the pane's video may mount: the first arming (epoch 0)
 * waits [takeoverDelayMs], every remount after a disarm waits [remountDelayMs].
 */
internal fun paneVideoDwellDelayMs(
    armingEpoch: Int,
    takeoverDelayMs: Long,
    remountDelayMs: Long,
): Long =
    if (armingEpoch == 0) takeoverDelayMs else remountDelayMs

/**
 * Gates for mounting the pane's video, except the settle dwell: there must be
 * a video that is enabled and not known bad, the pane must be settled, not
 * suspended or rapidly scrolling, and the host must be resumed.
 */
internal fun paneVideoGatesOpenExceptDwell(
    hasVideo: Boolean,
    screenshotVideoEnabled: Boolean,
    knownBadVideo: Boolean,
    settled: Boolean,
    animationsSuspended: Boolean,
    rapidScrolling: Boolean,
    hostResumed: Boolean,
): Boolean =
    hasVideo &&
        screenshotVideoEnabled &&
        !knownBadVideo &&
        settled &&
        !animationsSuspended &&
        !rapidScrolling &&
        hostResumed
