package com.obnelia.launcher.bench

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.obnelia.launcher.AppTestSupport
import com.obnelia.launcher.data.repositories.AppSettingsRepository
import com.obnelia.launcher.ui.home.GameViewMode
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The bench's broadcast: a named setting with a valid value is stored as Settings would; a bad value is refused. */
@RunWith(RobolectricTestRunner::class)
class BenchSettingsReceiverJobTest : AppTestSupport.AppTest() {
    private val app: Application = RuntimeEnvironment.getApplication()

    /** Sends the broadcast `am broadcast` would and returns the receiver's result code and data. */
    private fun send(setting: String, value: String): Pair<Int, String?> {
        var result: Pair<Int, String?>? = null
        val intent = Intent("com.obnelia.launcher.action.BENCH_SETTING").setPackage(app.packageName)
            .putExtra(BenchSettingsReceiver.EXTRA_SETTING, setting).putExtra(BenchSettingsReceiver.EXTRA_VALUE, value)
        app.sendOrderedBroadcast(intent, null, object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { result = resultCode to resultData }
        }, null, Activity.RESULT_FIRST_USER, null, null)
        shadowOf(Looper.getMainLooper()).idle()
        return result!!
    }

    @Test
    fun namedSettingIsStoredAndABadValueIsRefused() {
        assertEquals(Activity.RESULT_OK to "applied: GameView(mode=Grid)", send("game_view_mode", "Grid"))
        assertEquals(Activity.RESULT_OK, send("grid_card_size", "96").first)
        assertEquals(Activity.RESULT_CANCELED to "rejected: setting=grid_card_size value=400", send("grid_card_size", "400"))

        val restarted = AppSettingsRepository(app)
        assertEquals(GameViewMode.Grid, restarted.gameViewMode.value)
        assertEquals(96f, restarted.gridLayoutConfig.value.cardSizeDp)
    }
}
