package com.obnelia.launcher.ui.theme

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.size
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.AppTestSupport
import com.obnelia.launcher.data.repositories.AppSettingsRepository
import com.obnelia.launcher.ui.designsystem.style.LauncherSelectionRow
import com.obnelia.launcher.ui.designsystem.style.LocalLauncherUiStyle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer

/**
 * The accent style setting (Settings › Appearance) picks the palette and the launcher components: Classic fills a
 * selected row with the accent's container colour on the chosen dark theme, Retro draws it in its own style on
 * true black.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LauncherStyleJobTest {
    init {
        ShadowChoreographer.setPaused(true)
        AppTestSupport.freshFrames()
    }

    /** What a selected row reads from the composition, and the colour drawn at its centre. */
    private data class Seen(val isRetro: Boolean, val background: Color, val rowContent: Color, val accentContainer: Color)

    @Test
    fun accentStyleSettingDrawsTheComponentsOfItsStyle() {
        val settings = AppSettingsRepository(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        var seen: Seen? = null
        activity.setContent {
            val accentStyle by settings.accentStyle.collectAsState()
            ObneLiaTheme(theme = settings.appTheme.value, accent = settings.appAccent.value, accentStyle = accentStyle) {
                LauncherSelectionRow(selected = true, modifier = Modifier.size(40.dp)) {
                    seen = Seen(LocalLauncherUiStyle.current.isRetro, MaterialTheme.colorScheme.background,
                        LocalContentColor.current, MaterialTheme.colorScheme.primaryContainer)
                }
            }
        }
        fun drawn(): Pair<Seen, Int> {
            AppTestSupport.idle(500)
            val view = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
            val shot = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
            val centre = (20 * activity.resources.displayMetrics.density).toInt()
            return seen!! to shot.getPixel(centre, centre)
        }

        settings.setAccentStyle(AccentStyle.Classic)
        val (classic, classicPixel) = drawn()
        settings.setAccentStyle(AccentStyle.Retro)
        val (retro, retroPixel) = drawn()

        assertEquals(false, classic.isRetro)
        assertEquals(darkColorScheme().background, classic.background)
        assertEquals(classic.accentContainer.toArgb(), classicPixel)
        assertEquals(true, retro.isRetro)
        assertEquals(Color.Black, retro.background)
        assertEquals(Color.White, retro.rowContent)
        assertNotEquals(classic.rowContent, retro.rowContent)
        assertNotEquals(classicPixel, retroPixel)
    }
}
