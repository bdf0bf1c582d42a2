package com.obnelia.launcher.ui.image

import android.content.Context
import android.net.Uri
import android.widget.Toast
import com.obnelia.launcher.R
import com.obnelia.launcher.support.UserVideoSelectionResult
import com.obnelia.launcher.support.queryContentSizeBytes
import com.obnelia.launcher.support.validateUserVideoSelection

/**
 * Validates a user-picked image/video; shows a Toast when it is too large.
 *
 * @param context host UI context for Toasts and `ContentResolver`.
 * @param uri content [Uri] of the selection.
 * @param onAccepted invoked with the same [uri] when validation passes.
 */
internal fun handleUserImageOrVideoSelection(context: Context, uri: Uri, onAccepted: (Uri) -> Unit) {
  val persistable = uri.toString()
  // getType returns null when the provider reports no type; the null is passed on to validation.
  val mime = context.contentResolver.getType(uri)
  val size = context.queryContentSizeBytes(uri)
  val rejection = validateUserVideoSelection(persistable, mime, size)

  // Only Accepted reaches onAccepted. TooLarge shows a short toast and drops the selection, with
  // no callback.
  when (rejection) {
    is UserVideoSelectionResult.Accepted -> onAccepted(uri)
    is UserVideoSelectionResult.TooLarge ->
        Toast.makeText(context, context.getString(R.string.video_too_large), Toast.LENGTH_SHORT).show()
  }
}
