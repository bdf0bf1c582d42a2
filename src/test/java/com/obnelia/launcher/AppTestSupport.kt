package com.obnelia.launcher

import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.MonotonicFrameClock
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.platform.WindowRecomposerFactory
import androidx.compose.ui.platform.WindowRecomposerPolicy
import androidx.compose.ui.platform.createLifecycleAwareWindowRecomposer
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import com.obnelia.launcher.data.PlatformDatabase
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.suspendCancellableCoroutine
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import kotlin.coroutines.resume

/**
 * Starting the program's activities in several tests of one JVM: its database and Compose's main-thread dispatcher
 * and snapshot notifier live in statics that outlive a test's app, so each test drops the one and rebinds the other.
 */
object AppTestSupport {
    /** The app's own database: the process-wide one that the start of this test's app opened. */
    fun database(): PlatformDatabase = PlatformDatabase.getDatabase(RuntimeEnvironment.getApplication())

    /**
     * The database singleton outlives the test's app and files: dropped after a test, so that the next test's app
     * opens its own (a test before it that keeps it hands that app the old one). Not closed: the old app's work
     * may still be running on it.
     */
    fun closeDatabase() {
        PlatformDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    /** Gives each new window a recomposer on this test's main looper and Choreographer, not the first test's. */
    @OptIn(androidx.compose.ui.InternalComposeUiApi::class)
    fun freshFrames() {
        val clock = object : MonotonicFrameClock {
            override suspend fun <R> withFrameNanos(onFrame: (Long) -> R): R = suspendCancellableCoroutine { frame ->
                Choreographer.getInstance().postFrameCallback { frame.resume(onFrame(it)) }
            }
        }
        val dispatcher = Handler(Looper.getMainLooper()).asCoroutineDispatcher()
        WindowRecomposerPolicy.setFactory(WindowRecomposerFactory { it.createLifecycleAwareWindowRecomposer(dispatcher + clock) })
    }

    /** Lets the clock and background work run for [millis], sending snapshot changes made outside composition. */
    fun idle(millis: Long = 2000) = repeat((millis / 250).toInt()) {
        Snapshot.sendApplyNotifications()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        Thread.sleep(50)
    }

    /** Lets the main looper and background work run until [value] gives non-null, for up to ten seconds. */
    fun <T : Any> await(value: () -> T?): T {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    /** The texts of every Compose window under [view], in tree order. */
    fun texts(view: View): List<String> = when (view) {
        is ViewRootForTest -> collect(view.semanticsOwner.unmergedRootSemanticsNode)
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun collect(node: SemanticsNode): List<String> =
        node.config.getOrElse(SemanticsProperties.Text) { emptyList() }.map { it.text } + node.children.flatMap(::collect)
}
