package com.obnelia.launcher.webupload

import androidx.compose.ui.graphics.asAndroidBitmap
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class QrCodeGeneratorTest {

    @Test
    fun pairingLinkBecomesASquareBlackAndWhiteCode() {
        val image = QrCodeGenerator.generate("http://127.0.0.1:8080/#pin=123456", 120)

        assertNotNull(image)
        val bitmap = image!!.asAndroidBitmap()
        assertEquals(120, bitmap.width)
        assertEquals(120, bitmap.height)
        val pixels = IntArray(120 * 120).also { bitmap.getPixels(it, 0, 120, 0, 0, 120, 120) }
        assertTrue(pixels.all { it == Color.BLACK || it == Color.WHITE })
        assertTrue(pixels.count { it == Color.BLACK } in 1 until pixels.size)
    }

    @Test
    fun contentBeyondQrCapacityGivesNoCode() {
        assertNull(QrCodeGenerator.generate("x".repeat(5_000), 120))
    }
}
