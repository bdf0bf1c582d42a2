package com.obnelia.launcher.data.themes

import android.content.Context
import android.net.Uri
import com.obnelia.launcher.domain.theme.FontSignatures
import com.obnelia.launcher.domain.theme.ThemePackExportPlanner
import com.obnelia.launcher.webupload.WebUploadEditValidation
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.InputStream
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** [ExportAssetReader] backed by the ContentResolver. */
@Singleton
class ContentResolverExportAssetReader @Inject constructor(
    @ApplicationContext private val context: Context,
) : ExportAssetReader {

    /**
     * Throws when the resolver gives no stream; errors thrown while opening reach the caller.
     */
    override suspend fun open(uri: String): InputStream = withContext(Dispatchers.IO) {
        context.contentResolver.openInputStream(Uri.parse(uri)) ?: throw java.io.FileNotFoundException(uri)
    }

    override suspend fun extensionFor(uri: String?): String? = withContext(Dispatchers.IO) {
        if (uri == null) return@withContext null
        // Open or read failures and empty streams yield an empty header, leaving detection to the
        // fallbacks below.
        val header = runCatching {
            context.contentResolver.openInputStream(Uri.parse(uri))?.use { s ->
                val buf = ByteArray(HEADER_BYTES)
                // One read may return fewer than HEADER_BYTES; only the bytes actually read are
                // kept.
                val n = s.read(buf)
                if (n <= 0) ByteArray(0) else buf.copyOf(n)
            }
        }.getOrNull() ?: ByteArray(0)
        val sniffed = WebUploadEditValidation.sniffImageType(header)
        // "jpeg" is reported as "jpg"; when the header is not a known image, try the font
        // signatures and then fall back to the extension in the URI.
        val ext = when (sniffed) {
            "jpeg" -> "jpg"
            null -> FontSignatures.extensionOf(header) ?: ThemePackExportPlanner.extensionFromUri(uri)
            else -> sniffed
        }
        ext
    }

    private companion object { const val HEADER_BYTES = 32 }
}
