/*
 * Routes controller input to whichever activity handler the dual-screen state selects, and turns
 * analog input into synthetic key events. Key events go through routeKeyEvent. It picks the main
 * handler when no second screen is connected or the mode is HomeOnPrimary, and the second handler
 * otherwise. Generic motion events publish the right stick's vertical value on a shared flow. They
 * also turn analog triggers into L2/R2 presses with repeat, and turn the left stick into D-pad
 * presses with hysteresis and scheduled repeats. Synthetic events re-enter routeKeyEvent flagged
 * as synthetic. All state lives in plain mutable fields with no synchronization, and the repeat
 * scheduler posts to the main looper.
 */
package com.obnelia.launcher.managers

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * The internal constructor takes the clock and the repeat scheduler as parameters, and the
 * injected constructor supplies SystemClock.uptimeMillis and a main-looper scheduler.
 */
@Singleton
class InputEventBroadcaster internal constructor(
    private val dualScreenManager: DualScreenManager,
    private val uptimeMillis: () -> Long,
    private val leftStickRepeatScheduler: RepeatScheduler = HandlerRepeatScheduler()
) {
    @Inject
    constructor(dualScreenManager: DualScreenManager) : this(
        dualScreenManager = dualScreenManager,
        uptimeMillis = SystemClock::uptimeMillis,
        leftStickRepeatScheduler = HandlerRepeatScheduler()
    )

    /**
     * Null while no activity is registered, in which case routeKeyEvent returns false for events
     * routed to it.
     */
    private var mainActivityHandler: ((KeyEvent) -> Boolean)? = null
    private var secondActivityHandler: ((KeyEvent) -> Boolean)? = null
    /**
     * Direction the left stick currently holds, or null; D-pad DOWN/UP pairing and scheduled
     * repeats both depend on it.
     */
    private var leftStickDirection: StickDirection? = null
    private var leftStickDownTime = 0L
    /**
     * Uptime of the last left-stick motion, used to detect a held direction that has gone quiet
     * for more than 1500 ms.
     */
    private var leftStickLastMotionTime = 0L
    private var leftStickRepeatCount = 0
    private var leftTriggerPressed = false
    private var rightTriggerPressed = false
    private var leftTriggerRepeatCount = 0
    private var rightTriggerRepeatCount = 0
    private var leftTriggerDownTime = 0L
    private var rightTriggerDownTime = 0L
    private var leftTriggerLastRepeatTime = 0L
    private var rightTriggerLastRepeatTime = 0L
    /**
     * Uptime of the most recent real L2/R2 key event; analog trigger handling is suppressed for
     * 250 ms after it.
     */
    private var lastDigitalTriggerEventTime = 0L
    /**
     * Set by every register or unregister call and cleared when a new stick direction is pressed;
     * a stale held direction can be force-released only while it is set.
     */
    private var activityHandlerSwappedSinceLatch = false

    /**
     * A one-slot buffer with DROP_OLDEST means tryEmit never fails, and a slow collector sees only
     * the newest value.
     */
    private val _rightStickVertical = MutableSharedFlow<Float>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val rightStickVertical = _rightStickVertical.asSharedFlow()

    private companion object {
        // Press at 0.6 and release at 0.4; values in between keep the current state, so noise near
        // one threshold does not toggle the trigger.
        private const val TRIGGER_PRESS_THRESHOLD = 0.6f
        private const val TRIGGER_RELEASE_THRESHOLD = 0.4f
        private const val DIGITAL_TRIGGER_SUPPRESSION_MS = 250L
        // Analog trigger repeat fires 500 ms after the press, then every 50 ms while held.
        private const val KEY_REPEAT_INITIAL_DELAY_MS = 500L
        private const val KEY_REPEAT_INTERVAL_MS = 50L
        // A direction is pressed at 0.55 on an axis and held while the projection on it stays at
        // 0.35 or more; an idle stick below 0.25 on both axes is not consumed.
        private const val LEFT_STICK_PRESS_THRESHOLD = 0.55f
        private const val LEFT_STICK_RELEASE_THRESHOLD = 0.35f
        private const val LEFT_STICK_DEADZONE = 0.25f
        private const val LEFT_STICK_STALE_TIMEOUT_MS = 1_500L
    }

    private enum class StickDirection(val keyCode: Int) {
        Up(KeyEvent.KEYCODE_DPAD_UP),
        Down(KeyEvent.KEYCODE_DPAD_DOWN),
        Left(KeyEvent.KEYCODE_DPAD_LEFT),
        Right(KeyEvent.KEYCODE_DPAD_RIGHT)
    }

    fun registerMainActivity(handler: (KeyEvent) -> Boolean) {
        mainActivityHandler = handler
        activityHandlerSwappedSinceLatch = true
    }

    fun registerSecondActivity(handler: (KeyEvent) -> Boolean) {
        secondActivityHandler = handler
        activityHandlerSwappedSinceLatch = true
    }

    fun unregisterMainActivity() {
        mainActivityHandler = null
        activityHandlerSwappedSinceLatch = true
    }

    fun unregisterSecondActivity() {
        secondActivityHandler = null
        activityHandlerSwappedSinceLatch = true
    }

    /**
     * Sends no ACTION_UP for anything held, and leaves lastDigitalTriggerEventTime and the
     * handler-swap flag unchanged.
     */
    fun resetTransientInputState() {
        // Clear held stick and trigger state.
        clearLeftStickState()
        leftStickLastMotionTime = 0L
        leftTriggerPressed = false
        rightTriggerPressed = false
        leftTriggerRepeatCount = 0
        rightTriggerRepeatCount = 0
        leftTriggerDownTime = 0L
        rightTriggerDownTime = 0L
        leftTriggerLastRepeatTime = 0L
        rightTriggerLastRepeatTime = 0L
    }

    fun routeGenericMotionEvent(event: MotionEvent): Boolean {
        // Only joystick and gamepad sources are handled here.
        val isGamepad = (event.source and InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
        val isStandardJoystick = (event.source and InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK
        if (!isGamepad && !isStandardJoystick) return false

        // Triggers and stick update only on ACTION_MOVE; other actions are never consumed.
        if (event.action == MotionEvent.ACTION_MOVE) {
            // RZ is preferred, and RY is used when RZ's magnitude is under 0.1; for example, RZ
            // 0.05 with RY -0.8 emits -0.8.
            var rightStickY = event.getAxisValue(MotionEvent.AXIS_RZ)
            if (kotlin.math.abs(rightStickY) < 0.1f) {
                rightStickY = event.getAxisValue(MotionEvent.AXIS_RY)
            }
            _rightStickVertical.tryEmit(rightStickY)
            
            // Trigger handling only dispatches keys; the return value comes solely from the left
            // stick.
            handleAnalogTriggers(event)
            return handleLeftStickNavigation(event)
        }
        return false
    }

    fun routeKeyEvent(event: KeyEvent, fromMain: Boolean, isSynthetic: Boolean = false): Boolean {
        // Synthetic events skip digital-trigger tracking, so analog-generated L2/R2 do not restart
        // the suppression window.
        if (!isSynthetic) {
            updateDigitalTriggerState(event)
        }
        // A missing handler yields false rather than falling back to the other screen's handler.
        if (!dualScreenManager.isSecondScreenConnected.value) return mainActivityHandler?.invoke(event) ?: false
        if (dualScreenManager.activeScreenMode.value == DualScreenManager.SwapConfig.HomeOnPrimary) {
            return mainActivityHandler?.invoke(event) ?: false
        }
        return secondActivityHandler?.invoke(event) ?: false
    }

    /**
     * Real L2/R2 events set or clear the pressed flag and restart the suppression window; actions
     * other than DOWN and UP only refresh the timestamp, and other keys are ignored.
     */
    private fun updateDigitalTriggerState(event: KeyEvent) {
        if (event.keyCode == KeyEvent.KEYCODE_BUTTON_L2 || event.keyCode == KeyEvent.KEYCODE_BUTTON_R2) {
            lastDigitalTriggerEventTime = uptimeMillis()
            when (event.action) {
                KeyEvent.ACTION_DOWN -> {
                    if (event.keyCode == KeyEvent.KEYCODE_BUTTON_L2) {
                        leftTriggerPressed = true; leftTriggerRepeatCount = 0
                    } else {
                        rightTriggerPressed = true; rightTriggerRepeatCount = 0
                    }
                }
                KeyEvent.ACTION_UP -> {
                    if (event.keyCode == KeyEvent.KEYCODE_BUTTON_L2) {
                        leftTriggerPressed = false; leftTriggerRepeatCount = 0
                    } else {
                        rightTriggerPressed = false; rightTriggerRepeatCount = 0
                    }
                }
            }
        }
    }

    private fun handleAnalogTriggers(event: MotionEvent) {
        val leftTriggerValue = triggerAxisValue(event, MotionEvent.AXIS_LTRIGGER, MotionEvent.AXIS_BRAKE)
        val rightTriggerValue = triggerAxisValue(event, MotionEvent.AXIS_RTRIGGER, MotionEvent.AXIS_GAS)
        handleAnalogTriggerValues(leftTriggerValue, rightTriggerValue)
    }

    /**
     * For example, LTRIGGER 0 with BRAKE 0.7 gives 0.7, and two negative readings give 0.
     */
    private fun triggerAxisValue(
        event: MotionEvent,
        primaryAxis: Int,
        secondaryAxis: Int
    ): Float {
        // Use the larger of the two trigger axes, never below zero.
        return maxOf(event.getAxisValue(primaryAxis), event.getAxisValue(secondaryAxis)).coerceAtLeast(0f)
    }

    /**
     * Both triggers share one suppression decision: after a digital event at 1000, an analog
     * update at 1250 changes nothing, while one at 1251 is processed.
     */
    internal fun handleAnalogTriggerValues(leftTriggerValue: Float, rightTriggerValue: Float) {
        val now = uptimeMillis()
        val allowAnalogFallback = now - lastDigitalTriggerEventTime > DIGITAL_TRIGGER_SUPPRESSION_MS

        // The callbacks write back into this trigger's own fields, so one function serves both
        // triggers; its return value becomes the pressed flag.
        leftTriggerPressed = updateTriggerState(
            currentPressed = leftTriggerPressed,
            axisValue = leftTriggerValue,
            allowAnalogFallback = allowAnalogFallback,
            keyCode = KeyEvent.KEYCODE_BUTTON_L2,
            now = now,
            downTime = leftTriggerDownTime,
            onDownTimeChanged = { leftTriggerDownTime = it },
            repeatCount = leftTriggerRepeatCount,
            onRepeatCountChanged = { leftTriggerRepeatCount = it },
            lastRepeatTime = leftTriggerLastRepeatTime,
            onLastRepeatTimeChanged = { leftTriggerLastRepeatTime = it }
        )

        rightTriggerPressed = updateTriggerState(
            currentPressed = rightTriggerPressed,
            axisValue = rightTriggerValue,
            allowAnalogFallback = allowAnalogFallback,
            keyCode = KeyEvent.KEYCODE_BUTTON_R2,
            now = now,
            downTime = rightTriggerDownTime,
            onDownTimeChanged = { rightTriggerDownTime = it },
            repeatCount = rightTriggerRepeatCount,
            onRepeatCountChanged = { rightTriggerRepeatCount = it },
            lastRepeatTime = rightTriggerLastRepeatTime,
            onLastRepeatTimeChanged = { rightTriggerLastRepeatTime = it }
        )
    }

    /**
     * Under analog fallback, crossing 0.6 while released presses, 0.4 or below while pressed
     * releases, and 0.6 or above while pressed may repeat. Any other case, or suppression, returns
     * the current state.
     */
    private fun updateTriggerState(
        currentPressed: Boolean,
        axisValue: Float,
        allowAnalogFallback: Boolean,
        keyCode: Int,
        now: Long,
        downTime: Long,
        onDownTimeChanged: (Long) -> Unit,
        repeatCount: Int,
        onRepeatCountChanged: (Int) -> Unit,
        lastRepeatTime: Long,
        onLastRepeatTimeChanged: (Long) -> Unit
    ): Boolean {
        if (!currentPressed && allowAnalogFallback && axisValue >= TRIGGER_PRESS_THRESHOLD) {
            onDownTimeChanged(now)
            onRepeatCountChanged(0)
            // The repeat clock starts at the press time, so the first repeat comes 500 ms later.
            onLastRepeatTimeChanged(now)
            dispatchSyntheticKeyEvent(keyCode, KeyEvent.ACTION_DOWN, 0, now)
            return true
        }
        if (currentPressed && allowAnalogFallback && axisValue <= TRIGGER_RELEASE_THRESHOLD) {
            onRepeatCountChanged(0)
            // ACTION_UP carries the original press time as its down time.
            dispatchSyntheticKeyEvent(keyCode, KeyEvent.ACTION_UP, 0, downTime)
            return false
        }
        if (currentPressed && allowAnalogFallback && axisValue >= TRIGGER_PRESS_THRESHOLD) {
            // With a press at t=0, repeat 1 fires at t≥500, repeat 2 at t≥550, and so on. Repeats
            // are checked only when motion events arrive, since no timer drives them.
            val interval = if (repeatCount == 0) KEY_REPEAT_INITIAL_DELAY_MS else KEY_REPEAT_INTERVAL_MS
            if (now - lastRepeatTime >= interval) {
                val nextRepeat = repeatCount + 1
                onRepeatCountChanged(nextRepeat)
                onLastRepeatTimeChanged(now)
                dispatchSyntheticKeyEvent(keyCode, KeyEvent.ACTION_DOWN, nextRepeat, downTime)
            }
            return true
        }
        return currentPressed
    }

    /**
     * Builds a KeyEvent from the given down time and the current uptime, then re-enters
     * routeKeyEvent so it reaches the same handler a real key would.
     */
    private fun dispatchSyntheticKeyEvent(keyCode: Int, action: Int, repeatCount: Int = 0, downTime: Long = 0L) {
        val now = uptimeMillis()
        val syntheticEvent = KeyEvent(downTime, now, action, keyCode, repeatCount)
        routeKeyEvent(syntheticEvent, fromMain = true, isSynthetic = true)
    }

    /**
     * Returns whether the motion was consumed; a stick past the deadzone counts as consumed even
     * if no direction is pressed.
     */
    private fun handleLeftStickNavigation(event: MotionEvent): Boolean {
        val now = uptimeMillis()
        val previousDirection = leftStickDirection
        // For example, a handler re-registered after the latch, a last motion at 1000 and this one
        // at 2600 gives 1600 > 1500, which releases the held direction.
        if (
            previousDirection != null &&
            activityHandlerSwappedSinceLatch &&
            now - leftStickLastMotionTime > LEFT_STICK_STALE_TIMEOUT_MS
        ) {
            // A handler changed while a direction was held and the stick went quiet:
            // release the stale direction before processing this motion.
            dispatchSyntheticKeyEvent(
                keyCode = previousDirection.keyCode,
                action = KeyEvent.ACTION_UP,
                downTime = leftStickDownTime
            )
            clearLeftStickState()
        }
        // Updated before resolving, so the next stale check measures from this motion.
        leftStickLastMotionTime = now
        val x = event.getAxisValue(MotionEvent.AXIS_X)
        val y = event.getAxisValue(MotionEvent.AXIS_Y)

        val nextDirection = resolveLeftStickDirection(
            x = x,
            y = y,
            currentDirection = leftStickDirection
        )
        // Read after the possible stale release, so it can be null even if a direction was held on
        // entry.
        val previousDirectionAfterRelease = leftStickDirection

        return when {
            nextDirection == null && previousDirectionAfterRelease == null -> {
                // No direction before or after: the motion is consumed only if an axis reaches
                // 0.25, so x 0.3 is consumed though it presses nothing.
                kotlin.math.abs(x) >= LEFT_STICK_DEADZONE || kotlin.math.abs(y) >= LEFT_STICK_DEADZONE
            }
            nextDirection == null && previousDirectionAfterRelease != null -> {
                dispatchSyntheticKeyEvent(
                    keyCode = previousDirectionAfterRelease.keyCode,
                    action = KeyEvent.ACTION_UP,
                    downTime = leftStickDownTime
                )
                clearLeftStickState()
                true
            }
            // Switching directions sends the old direction's UP before the new DOWN, and restarts
            // repeat after the system key-repeat timeout.
            nextDirection != null && previousDirectionAfterRelease != nextDirection -> {
                previousDirectionAfterRelease?.let {
                    dispatchSyntheticKeyEvent(it.keyCode, KeyEvent.ACTION_UP, 0, leftStickDownTime)
                }
                leftStickDirection = nextDirection
                leftStickDownTime = now
                leftStickRepeatCount = 0
                // A new press latches the current handler; later handler changes are tracked from here.
                activityHandlerSwappedSinceLatch = false
                dispatchSyntheticKeyEvent(nextDirection.keyCode, KeyEvent.ACTION_DOWN, 0, leftStickDownTime)
                scheduleLeftStickRepeat(nextDirection, ViewConfiguration.getKeyRepeatTimeout().toLong())
                true
            }
            else -> true
        }
    }

    /**
     * A held direction survives while its component stays at 0.35 or more, even if the other axis
     * is larger. Otherwise an axis must reach 0.55, the larger axis wins, and ties go vertical.
     * For example, held Right with x 0.4 and y 0.9 stays Right, while x 0.3 and y 0.9 becomes
     * Down.
     */
    private fun resolveLeftStickDirection(
        x: Float,
        y: Float,
        currentDirection: StickDirection?
    ): StickDirection? {
        if (currentDirection != null) {
            val projectedMagnitude = when (currentDirection) {
                StickDirection.Up -> -y
                StickDirection.Down -> y
                StickDirection.Left -> -x
                StickDirection.Right -> x
            }
            if (projectedMagnitude >= LEFT_STICK_RELEASE_THRESHOLD) {
                return currentDirection
            }
        }

        val absX = kotlin.math.abs(x)
        val absY = kotlin.math.abs(y)
        if (absX < LEFT_STICK_PRESS_THRESHOLD && absY < LEFT_STICK_PRESS_THRESHOLD) {
            return null
        }

        return if (absX > absY) {
            if (x < 0) StickDirection.Left else StickDirection.Right
        } else {
            if (y < 0) StickDirection.Up else StickDirection.Down
        }
    }

    private fun clearLeftStickState() {
        // Cancels any pending repeat so a queued callback does not fire for a cleared direction.
        leftStickRepeatScheduler.cancel()
        leftStickDirection = null
        leftStickDownTime = 0L
        leftStickRepeatCount = 0
    }

    private fun scheduleLeftStickRepeat(direction: StickDirection, delayMs: Long) {
        leftStickRepeatScheduler.schedule(delayMs) { dispatchLeftStickRepeat(direction) }
    }

    /**
     * Repeats stop by themselves if the direction changed or cleared before the callback ran;
     * otherwise each run raises the count and schedules the next after the system repeat delay.
     */
    private fun dispatchLeftStickRepeat(expectedDirection: StickDirection) {
        if (leftStickDirection != expectedDirection) return
        leftStickRepeatCount++
        dispatchSyntheticKeyEvent(
            keyCode = expectedDirection.keyCode,
            action = KeyEvent.ACTION_DOWN,
            repeatCount = leftStickRepeatCount,
            downTime = leftStickDownTime
        )
        scheduleLeftStickRepeat(expectedDirection, ViewConfiguration.getKeyRepeatDelay().toLong())
    }

    /**
     * Holds one pending delayed action at a time.
     */
    internal interface RepeatScheduler {
        fun schedule(delayMs: Long, action: () -> Unit)
        fun cancel()
    }

    /**
     * Posts to the main looper, so repeat callbacks run on the main thread; schedule replaces any
     * pending action.
     */
    private class HandlerRepeatScheduler : RepeatScheduler {
        private val handler = Handler(Looper.getMainLooper())
        private var pendingRunnable: Runnable? = null

        override fun schedule(delayMs: Long, action: () -> Unit) {
            cancel()
            val runnable = Runnable {
                // Cleared before the action runs, so pendingRunnable only ever refers to a
                // callback still queued.
                pendingRunnable = null
                action()
            }
            pendingRunnable = runnable
            handler.postDelayed(runnable, delayMs)
        }

        override fun cancel() {
            pendingRunnable?.let(handler::removeCallbacks)
            pendingRunnable = null
        }
    }
}
