package com.obnelia.launcher.webupload

import com.obnelia.launcher.webupload.WebUploadValidation.Decision
import org.junit.Assert.assertEquals
import org.junit.Test

/** The rules that decide whether an uploaded ROM may be written, before any byte is stored. */
class WebUploadValidationTest {
    private fun decide(name: String?, size: Long? = 10L, free: Long? = null) = WebUploadValidation.evaluate(
        rawName = name,
        allowedExtensions = setOf("nes"),
        existingNamesLower = setOf("star quest.nes"),
        declaredSizeBytes = size,
        availableBytes = free,
    )

    @Test
    fun namesAreReducedToOneSafeComponentAndBadUploadsGetTheirReason() {
        assertEquals(Decision.Accept("game.nes"), decide("C:\\roms\\..\\..\\game.nes"))
        assertEquals(Decision.Accept("game.nes"), decide(" ../x/ga\u0000me.nes "))
        assertEquals(Decision.Reject("upload.bin", UploadReason.INVALID_NAME), decide("  "))
        assertEquals(Decision.Reject("a.nes.RHUPLOAD", UploadReason.INVALID_NAME), decide("a.nes.RHUPLOAD"))
        assertEquals(UploadReason.INVALID_NAME, (decide("a".repeat(252) + ".nes") as Decision.Reject).reason)
        assertEquals(Decision.Reject("Star Quest.NES", UploadReason.DUPLICATE), decide("Star Quest.NES"))
        assertEquals(Decision.Reject("a.txt", UploadReason.UNSUPPORTED_EXTENSION), decide("a.txt"))
        assertEquals(UploadReason.TOO_LARGE, (decide("a.nes", WebUploadValidation.MAX_ROM_UPLOAD_BYTES + 1) as Decision.Reject).reason)
        assertEquals(UploadReason.SIZE_MISMATCH, (decide("a.nes", -1) as Decision.Reject).reason)
        val margin = WebUploadValidation.DEFAULT_SAFETY_MARGIN_BYTES
        assertEquals(UploadReason.NO_SPACE, (decide("a.nes", 11, free = margin + 10) as Decision.Reject).reason)
        assertEquals(Decision.Accept("a.nes"), decide("a.nes", 10, free = margin + 10))
    }
}
