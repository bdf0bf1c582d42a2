package com.obnelia.launcher

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The program's start: ObneLiaApp (its Hilt graph and initializer) and MainActivity with the first screen.
 * `./mvnw -B test -Dtest=AppStartTest` prints the texts of that screen and writes it to target/first-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest : AppTestSupport.AppTest() {
    @Test
    fun appAndMainActivityStartAndShowTheFirstScreen() {
        assertTrue(RuntimeEnvironment.getApplication() is ObneLiaApp)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        AppTestSupport.idle()

        val texts = AppTestSupport.texts(activity.window.decorView)
        println("First screen:\n" + texts.joinToString("\n") { "  $it" })
        assertTrue("the first screen shows text", texts.isNotEmpty())
        val root = activity.window.decorView
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
        File("target/first-screen.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
