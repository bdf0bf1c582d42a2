/*
 * Turns volume-key holds into music-stream steps and publishes a VolumeState with a visibility
 * flag and overlay rows. Public calls are moved onto the main looper, so start, stop and clear
 * share activeDelta, repeatRunnable and hideRunnable without locking. A start applies one step and
 * then arms a self-reposting runnable; stop cancels it and arms a delayed hide; clear cancels both
 * and hides at once. Each step rereads the stream and secondary levels, so the rows follow system
 * state rather than a local count.
 */
package com.obnelia.launcher.ui.home

import android.content.ContentResolver
import android.content.Context
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.provider.Settings

import com.obnelia.launcher.managers.DualScreenManager
import com.obnelia.launcher.ui.overlay.FloatingOverlayService

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Steps the music stream volume while a volume key is held, repeating after an initial delay,
 * and publishes the primary and secondary screen volume rows shown by the overlay.
 * The secondary level is read from the `secondary_screen_volume_level` Settings.System key.
 */
@Singleton
class AppVolumeController @Inject constructor(
    @param:ApplicationContext private val context: Context,
    private val dualScreenManager: DualScreenManager,
) {

    private val audioManager =
        context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    private val contentResolver = context.contentResolver
    /**
     * Every runnable is posted here, so repeats, hides and calls made from other threads run in
     * FIFO order on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    private val _volumeState = MutableStateFlow(VolumeState())
    val volumeState: StateFlow<VolumeState> = _volumeState.asStateFlow()

    /**
     * Delta of the key being held, or null when none; together with repeatRunnable it detects a
     * repeated start for the same key.
     */
    private var activeDelta: Int? = null
    private var repeatRunnable: Runnable? = null
    private var hideRunnable: Runnable? = null

    private val hideDelayMs = 1_500L
    private val repeatInitialDelayMs = 300L
    private val repeatIntervalMs = 80L

    /**
     * Every public entry point runs on [handler]'s main looper before touching the volume state.
     */
    fun startAdjusting(delta: Int) {
        runOnMain { startAdjustingInternal(delta) }
    }

    fun stopAdjusting() {
        runOnMain { stopAdjustingInternal() }
    }

    fun clear() {
        runOnMain { clearInternal() }
    }

    /**
     * Runs the block inline on the main thread; from any other thread it is posted, so the state
     * may not have changed yet when the call returns.
     */
    private fun runOnMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            handler.post { block() }
        }
    }

    private fun startAdjustingInternal(delta: Int) {
        hideRunnable?.let { handler.removeCallbacks(it) }
        // A second start for the key that is already repeating only cancels the pending hide and
        // reshows the rows, so key auto-repeat events add no extra steps.
        if (activeDelta == delta && repeatRunnable != null) {
            updateVolumeState(visible = true)
            return
        }

        repeatRunnable?.let { handler.removeCallbacks(it) }
        repeatRunnable = null
        activeDelta = delta

        // One step lands at once; with the 300 ms delay and 80 ms interval, a one-second hold
        // steps at 0, 300, 380 … 940 ms, ten steps in all.
        applyVolumeStep(delta)
        updateVolumeState(visible = true)
        startRepeating(delta)
    }

    private fun stopAdjustingInternal() {
        repeatRunnable?.let { handler.removeCallbacks(it) }
        repeatRunnable = null
        activeDelta = null
        scheduleHide()
    }

    /**
     * Unlike stop, this hides immediately and schedules nothing; only isVisible changes, and the
     * last rows stay in the state.
     */
    private fun clearInternal() {
        repeatRunnable?.let { handler.removeCallbacks(it) }
        hideRunnable?.let { handler.removeCallbacks(it) }
        repeatRunnable = null
        hideRunnable = null
        activeDelta = null
        _volumeState.update { it.copy(isVisible = false) }
    }

    private fun startRepeating(delta: Int) {
        repeatRunnable?.let { handler.removeCallbacks(it) }
        val runnable = object : Runnable {
            override fun run() {
                applyVolumeStep(delta)
                updateVolumeState(visible = true)
                // Reposts itself, so stepping continues until removeCallbacks is given this same
                // object, which is why repeatRunnable keeps the reference.
                handler.postDelayed(this, repeatIntervalMs)
            }
        }
        repeatRunnable = runnable
        handler.postDelayed(runnable, repeatInitialDelayMs)
    }

    private fun scheduleHide() {
        hideRunnable?.let { handler.removeCallbacks(it) }
        val runnable = Runnable {
            _volumeState.update { it.copy(isVisible = false) }
        }
        hideRunnable = runnable
        // A start within these 1500 ms removes this runnable, so the rows stay visible.
        handler.postDelayed(runnable, hideDelayMs)
    }

    private fun updateVolumeState(visible: Boolean) {
        renderVolume(readVolumeSnapshot(), visible)
    }

    private fun renderVolume(snapshot: VolumeSnapshot, visible: Boolean) {
        val rows = buildVolumeRows(
            snapshot.primary,
            snapshot.primaryMax,
            snapshot.secondary,
            snapshot.primaryMax,
            false,
        )
        _volumeState.update { it.copy(isVisible = visible, rows = rows) }
        // The overlay is pushed only for visible updates that have at least one row; a hide just
        // changes isVisible in the flow.
        if (visible && rows.isNotEmpty()) {
            FloatingOverlayService.showVolumeRows(context, rows)
        }
    }

    private fun applyVolumeStep(delta: Int) {
        // Only the sign of delta counts: any positive value raises by one system step, while zero
        // or negative lowers; flags 0 requests no system volume UI.
        val direction = if (delta > 0) AudioManager.ADJUST_RAISE else AudioManager.ADJUST_LOWER
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, direction, 0)
    }

    private fun currentStreamVolume(): Int =
        audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)

    private fun streamMaxVolume(): Int =
        audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)

    private fun secondaryScreenVolumeRaw(): Int =
        Settings.System.getInt(contentResolver, SECONDARY_SCREEN_VOLUME_KEY, -1)

    private fun readVolumeSnapshot(): VolumeSnapshot {
        // Returns -1 when the key is absent, which leaves out the secondary row.
        val rawSecondary = secondaryScreenVolumeRaw()
        // Only show a secondary row when the setting is present and the second screen is connected.
        val secondaryConnected = rawSecondary >= 0 && dualScreenManager.isSecondScreenConnected.value
        return VolumeSnapshot(
            currentStreamVolume(),
            streamMaxVolume(),
            if (secondaryConnected) rawSecondary.coerceAtLeast(0) else null,
        )
    }

    private data class VolumeSnapshot(
        val primary: Int,
        val primaryMax: Int,
        val secondary: Int?,
    )

    companion object {
        // Settings.System key holding the secondary screen's volume level.
        private const val SECONDARY_SCREEN_VOLUME_KEY = "secondary_screen_volume_level"
    }
}
