/*
 * Steps screen brightness up or down from a press-and-hold control. It writes the system setting
 * when the app may modify settings, and otherwise sends per-window brightness values to registered
 * callbacks. Public calls hop onto the main looper through runOnMain, where the handler-posted
 * repeat and hide runnables, activeDelta and the callback map are changed. A start call adjusts
 * once, then repeats every 50 ms after a 300 ms pause until stop, which hides the bar 1.5 s later.
 * A settings observer, a vendor change listener and a config flow follow outside changes and
 * switch windows back to following the system value.
 */
package com.obnelia.launcher.ui.home

import android.content.ContentResolver
import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log

import com.obnelia.launcher.data.repositories.AppSettingsRepository
import com.obnelia.launcher.managers.DualScreenVendorBrightness
import com.obnelia.launcher.ui.overlay.FloatingOverlayService

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Handles brightness control with press-and-hold repeat support.
 * Stopping an adjustment hides the brightness bar after 1.5 seconds.
 */
@Singleton
class AppBrightnessController @Inject constructor(
    @ApplicationContext private val context: Context,
    private val appSettingsRepository: AppSettingsRepository,
    private val vendorBrightness: DualScreenVendorBrightness,
    private val applicationScope: CoroutineScope
) {
    /**
     * Main-looper handler that runs the repeat and hide runnables, delivers settings-observer
     * callbacks and receives work posted by runOnMain.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val contentResolver: ContentResolver = context.contentResolver
    /**
     * Non-null while a repeat loop is scheduled; startAdjustingInternal uses this with activeDelta
     * to recognise a button that is still held.
     */
    private var repeatRunnable: Runnable? = null
    private var hideRunnable: Runnable? = null
    private var activeDelta: Int? = null  // Track current adjustment direction

    /**
     * Reacts to outside changes of the system brightness. An unreadable value is ignored. A new
     * value is copied into the state, and every window is told to follow the system again.
     */
    private val brightnessObserver = object : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean) {
            val newValue = readSystemBrightness() ?: return
            // adjustBrightness stores currentBrightnessValue before writing the setting, so the
            // change it causes compares equal here and does not undo the per-window values it just
            // sent.
            if (newValue != currentBrightnessValue) {
                currentBrightnessValue = newValue
                _brightnessState.update { it.copy(currentBrightness = newValue) }
                resetWindowBrightness()
            }
        }
    }

    // Current brightness value (0-255)
    private var currentBrightnessValue = getInitialBrightness()

    /**
     * Starts hidden, with the brightness read at construction, so collectors get a valid value
     * before any adjustment.
     */
    private val _brightnessState = MutableStateFlow(
        BrightnessState(
            currentBrightness = currentBrightnessValue,
            maxBrightness = MAX_BRIGHTNESS,
            isVisible = false
        )
    )
    val brightnessState: StateFlow<BrightnessState> = _brightnessState.asStateFlow()

    companion object {
        private const val MAX_BRIGHTNESS = 255
        // Each tick moves brightness by 13 on the 0-255 scale: 128 becomes 141 going up, and 250
        // going up is clamped to 255.
        private const val BRIGHTNESS_STEP = 13
        private const val HIDE_DELAY_MS = 1500L
        private const val REPEAT_INITIAL_DELAY_MS = 300L  // Time before repeat starts
        private const val REPEAT_INTERVAL_MS = 50L  // How fast brightness changes while held
        
        // Passed to window callbacks to mean "no override, follow the system brightness" instead
        // of a 0-1 level.
        const val FOLLOW_SYSTEM_BRIGHTNESS = -1f
        // Only the callback registered under this id counts as the primary window; every other
        // owner is treated as a secondary display.
        private const val PRIMARY_WINDOW_OWNER_ID = "main-window"

        private const val TAG = "AppBrightnessController"
        

    }

    /**
     * Insertion-ordered, so dispatch walks owners in registration order; registering an existing
     * id again replaces its callback without moving it.
     */
    private val windowBrightnessCallbacks = LinkedHashMap<String, (Float) -> Unit>()

    init {
        // Listens only to the exact brightness URI (descendants off).
        contentResolver.registerContentObserver(
            Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS),
            false,
            brightnessObserver
        )
        vendorBrightness.observeExternalChanges(handler) {
            resetWindowBrightness()
        }
        // drop(1) skips the value present at subscription, so only later toggles act; switching
        // the secondary-display option off removes any window overrides still in place.
        applicationScope.launch {
            appSettingsRepository.hotkeyConfig
                .map { it.brightnessAffectsSecondaryDisplay }
                .distinctUntilChanged()
                .drop(1)
                .collect { enabled ->
                    if (!enabled) {
                        runOnMain { resetWindowBrightness() }
                    }
                }
        }
    }

    private fun getInitialBrightness(): Int {
        return try {
            Settings.System.getInt(
                contentResolver,
                Settings.System.SCREEN_BRIGHTNESS
            )
        } catch (e: Settings.SettingNotFoundException) {
            // Fallback when the setting is missing, so the state always starts with a value in
            // 0-255.
            128  // Default to mid-level
        }
    }

    /**
     * Adjust brightness up or down
     * @param delta +1 for up, -1 for down
     */
    fun startAdjusting(delta: Int) {
        runOnMain {
            startAdjustingInternal(delta)
        }
    }

    fun stopAdjusting() {
        runOnMain {
            stopAdjustingInternal()
        }
    }

    fun clear() {
        runOnMain {
            clearInternal()
        }
    }

    fun registerWindowBrightnessCallback(ownerId: String, callback: (Float) -> Unit) {
        runOnMain {
            registerWindowBrightnessCallbackInternal(ownerId, callback)
        }
    }

    fun unregisterWindowBrightnessCallback(ownerId: String) {
        runOnMain {
            unregisterWindowBrightnessCallbackInternal(ownerId)
        }
    }

    /**
     * A press of the button already repeating keeps the loop and only refreshes the overlay; a new
     * direction or a fresh press steps once at once and starts a new repeat timer.
     */
    private fun startAdjustingInternal(delta: Int) {
        // Check if same direction button is being held
        val isSameButton = activeDelta == delta
        
        // Clear any pending hide
        hideRunnable?.let { handler.removeCallbacks(it) }
        
        // If same button and already repeating, don't reset - just keep going
        if (isSameButton && repeatRunnable != null) {
            // Already holding, keep the brightness overlay visible
            updateBrightnessState(isVisible = true)
            return
        }
        
        // Different button pressed - clear and start fresh
        repeatRunnable?.let { handler.removeCallbacks(it) }
        // Cleared before startRepeating so an interrupted loop cannot keep firing in the old
        // direction.
        repeatRunnable = null
        activeDelta = delta

        // Immediately adjust on first touch
        adjustBrightness(delta)
        updateBrightnessState(isVisible = true)

        // Start repeat timer
        startRepeating(delta)
    }

    /**
     * Ends the repeat but leaves the bar up; scheduleHide hides it after HIDE_DELAY_MS unless
     * another start cancels that first.
     */
    private fun stopAdjustingInternal() {
        // Stop repeating and hide the bar after a delay
        repeatRunnable?.let { handler.removeCallbacks(it) }
        repeatRunnable = null
        activeDelta = null
        scheduleHide()
    }

    /**
     * Unlike stopAdjusting, hides the bar at once and cancels any pending hide instead of waiting
     * for the delay.
     */
    private fun clearInternal() {
        repeatRunnable?.let { handler.removeCallbacks(it) }
        hideRunnable?.let { handler.removeCallbacks(it) }
        repeatRunnable = null
        hideRunnable = null
        activeDelta = null
        _brightnessState.update { it.copy(isVisible = false) }
    }

    /**
     * Sends the new owner a starting value right away so a window added mid-session matches the
     * current state.
     */
    private fun registerWindowBrightnessCallbackInternal(ownerId: String, callback: (Float) -> Unit) {
        windowBrightnessCallbacks[ownerId] = callback

        val isSameWindow = ownerId == PRIMARY_WINDOW_OWNER_ID
        val shouldIgnoreAdjustments = !isSameWindow && !brightnessAffectsSecondaryDisplay()
        val canUseSystemBrightness = canWriteSettings()
        // Example: without write permission, the primary window at 128 gets 128/255 ≈ 0.502. With
        // permission, or a secondary owner while the option is off, it gets
        // FOLLOW_SYSTEM_BRIGHTNESS.
        val initialValue = if (!canUseSystemBrightness && !shouldIgnoreAdjustments) {
            toWindowBrightness(currentBrightnessValue)
        } else {
            FOLLOW_SYSTEM_BRIGHTNESS
        }
        runCatching {
            callback(initialValue)
        }.onFailure {
            Log.w(TAG, "Failed to apply initial window brightness for owner=$ownerId", it)
        }
    }

    private fun unregisterWindowBrightnessCallbackInternal(ownerId: String) {
        windowBrightnessCallbacks.remove(ownerId)
    }

    private fun adjustBrightness(delta: Int) {
        // Calculate new brightness
        val stepSize = BRIGHTNESS_STEP
        // Example: 5 with delta -1 gives 5 - 13 = -8, clamped to 0.
        val newBrightness = (currentBrightnessValue + stepSize * delta).coerceIn(0, MAX_BRIGHTNESS)
        currentBrightnessValue = newBrightness

        // Try to set system brightness first
        // Only switch to "Manual" mode after we verify we have permission
        if (canWriteSettings()) {
            // Brightness mode is set to manual before the level is written, so the written level
            // applies.
            try {
                Settings.System.putInt(
                    contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL
                )
                val systemWritten = Settings.System.putInt(
                    contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS,
                    newBrightness
                )
                // A false result falls through to the window fallback below, as an exception does.
                if (systemWritten) {
                    if (brightnessAffectsSecondaryDisplay()) {
                        vendorBrightness.syncCombinedSlider(newBrightness)
                    }
                    // Once the system value is written, the primary window follows it and
                    // secondary displays get the level only when the option is on.
                    dispatchBrightnessForDualScreen(newBrightness)
                return
                }
            } catch (e: Exception) {
                Log.w(TAG, "Failed to set system brightness, using window brightness", e)
            }
        }

        // Reached when settings cannot be written, the write returns false, or it throws: the
        // brightness is applied per window instead.
        setWindowBrightness(newBrightness, reason = "fallback")
    }

    /**
     * Fallback path: the primary window always gets the level as an override; other owners get it
     * only if the secondary-display option is on, otherwise they follow the system.
     */
    private fun setWindowBrightness(brightness: Int, reason: String) {
        val windowBrightness = toWindowBrightness(brightness)
        val followSystem = FOLLOW_SYSTEM_BRIGHTNESS
        val secondaryBrightness = if (brightnessAffectsSecondaryDisplay()) windowBrightness else followSystem

        windowBrightnessCallbacks.forEach { (ownerId, callback) ->
            val valueForOwner = if (ownerId == PRIMARY_WINDOW_OWNER_ID) windowBrightness else secondaryBrightness
            runCatching {
                callback(valueForOwner)
            }.onFailure {
                Log.w(TAG, "Failed window brightness callback owner=$ownerId reason=$reason", it)
            }
        }
    }

    private fun resetWindowBrightness() {
        dispatchToWindows(FOLLOW_SYSTEM_BRIGHTNESS, reason = "follow_system")
    }

    /**
     * Primary follows the system value just written; secondary owners get the 0-1 level when the
     * option is on.
     */
    private fun dispatchBrightnessForDualScreen(brightness: Int) {
        val windowBrightness = toWindowBrightness(brightness)
        val secondaryBrightness = if (brightnessAffectsSecondaryDisplay()) windowBrightness else FOLLOW_SYSTEM_BRIGHTNESS

        windowBrightnessCallbacks.forEach { (ownerId, callback) ->
            val valueForOwner = if (ownerId == PRIMARY_WINDOW_OWNER_ID) FOLLOW_SYSTEM_BRIGHTNESS else secondaryBrightness
            runCatching {
                callback(valueForOwner)
            }.onFailure {
                Log.w(TAG, "Failed window brightness callback owner=$ownerId reason=dual_screen", it)
            }
        }
    }

    /**
     * Sends one value to every owner; a throwing callback is logged and the remaining owners still
     * run.
     */
    private fun dispatchToWindows(value: Float, reason: String) {
        windowBrightnessCallbacks.forEach { (ownerId, callback) ->
            runCatching { callback(value) }
                .onFailure { Log.w(TAG, "Failed window brightness callback owner=$ownerId reason=$reason", it) }
        }
    }

    private fun canWriteSettings(): Boolean {
        return Settings.System.canWrite(context)
    }

    private fun brightnessAffectsSecondaryDisplay(): Boolean {
        // Read fresh at each call, so a toggle takes effect on the next adjustment or
        // registration.
        return appSettingsRepository.hotkeyConfig.value.brightnessAffectsSecondaryDisplay
    }

    /**
     * The runnable posts itself again after each step, so brightness keeps changing every 50 ms
     * until stop or clear removes it. Example: holding for 1 s gives 1 immediate step plus about
     * 14 repeats.
     */
    private fun startRepeating(delta: Int) {
        // Cancel any existing repeat
        repeatRunnable?.let { handler.removeCallbacks(it) }
        
        repeatRunnable = object : Runnable {
            override fun run() {
                adjustBrightness(delta)
                updateBrightnessState(isVisible = true)
                handler.postDelayed(this, REPEAT_INTERVAL_MS)
            }
        }

        handler.postDelayed(repeatRunnable!!, REPEAT_INITIAL_DELAY_MS)
    }

    /**
     * Replaces any pending hide so only the most recent stop decides when the bar disappears.
     */
    private fun scheduleHide() {
        hideRunnable?.let { handler.removeCallbacks(it) }
        hideRunnable = Runnable {
            _brightnessState.update { it.copy(isVisible = false) }
        }
        handler.postDelayed(hideRunnable!!, HIDE_DELAY_MS)
    }

    /**
     * Showing also refreshes the floating overlay; hiding only changes the flow.
     */
    private fun updateBrightnessState(isVisible: Boolean) {
        _brightnessState.update {
            it.copy(
                isVisible = isVisible,
                currentBrightness = currentBrightnessValue,
                maxBrightness = MAX_BRIGHTNESS
            )
        }
        if (isVisible) {
            FloatingOverlayService.showBrightness(context, currentBrightnessValue, MAX_BRIGHTNESS)
        }
    }

    private fun readSystemBrightness(): Int? {
        return try {
            Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS)
        } catch (e: Settings.SettingNotFoundException) {
            null
        }
    }

    /**
     * Runs at once when already on the main looper, otherwise posts to handler, so calls from
     * other threads happen later and in post order.
     */
    private fun runOnMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            handler.post(block)
        }
    }

    /**
     * Maps 0-255 onto 0-1: 255 gives 1.0 and 13 gives about 0.051.
     */
    private fun toWindowBrightness(value: Int): Float = value / MAX_BRIGHTNESS.toFloat()

}
