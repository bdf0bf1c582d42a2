package com.obnelia.launcher.webupload

import android.graphics.Bitmap
import android.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

/**
 * Generates a QR code bitmap for [content] using ZXing core.
 *
 * [sizePx] is the edge length of the square bitmap.  The margin is kept minimal (1 module)
 * so the QR fills as much of the available space as possible.
 *
 * Returns `null` if generation fails (e.g. the content is too long for the QR capacity).
 */
internal object QrCodeGenerator {

    private const val QR_MARGIN = 1

    fun generate(content: String, sizePx: Int): ImageBitmap? {
        return try {
            // Level M can recover roughly 15% of damaged codewords.
            val hints = mapOf(
                EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.M,
                EncodeHintType.MARGIN to QR_MARGIN,
            )
            // ZXing scales the matrix to sizePx by sizePx, so matrix indices map one to one onto
            // bitmap pixels.
            val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, sizePx, sizePx, hints)
            val bitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888)
            for (x in 0 until sizePx) {
                for (y in 0 until sizePx) {
                    bitmap.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
                }
            }
            bitmap.asImageBitmap()
        } catch (_: Throwable) {
            null
        }
    }
}
