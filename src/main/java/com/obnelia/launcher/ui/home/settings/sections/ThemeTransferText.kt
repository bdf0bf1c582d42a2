/*
 * Builds the status text for a theme transfer from its progress phase, formatting byte counts
 * while downloading. Only the FAILED branch calls the private extension, which turns the
 * transfer's throwable into a string resource id.
 */
package com.obnelia.launcher.ui.home.settings.sections

import android.content.Context
import android.text.format.Formatter
import com.obnelia.launcher.R
import com.obnelia.launcher.data.themes.ThemeIncompatibleAppVersionException
import com.obnelia.launcher.data.themes.ThemeTransfer
import com.obnelia.launcher.data.themes.ThemeTransferPhase
import java.net.SocketTimeoutException
import java.net.UnknownHostException

fun themeTransferText(context: Context, transfer: ThemeTransfer): String {
    val progress = transfer.progress
    return when (progress.phase) {
        ThemeTransferPhase.QUEUED -> context.getString(R.string.theme_transfer_queued)
        ThemeTransferPhase.DOWNLOADING -> {
            val completed = Formatter.formatShortFileSize(context, progress.completed)
            // A null total falls back to the single-argument download string, so the total size
            // appears only when it is known.
            progress.total
                ?.let { total ->
                    context.getString(
                        R.string.theme_transfer_download_total,
                        completed,
                        Formatter.formatShortFileSize(context, total),
                    )
                }
                ?: context.getString(R.string.theme_transfer_download, completed)
        }
        ThemeTransferPhase.CHECKING -> context.getString(R.string.theme_transfer_checking)
        // Installing passes raw counts, not file sizes, and an unknown total is shown as 0.
        ThemeTransferPhase.INSTALLING ->
            context.getString(
                R.string.theme_transfer_installing,
                progress.completed,
                progress.total ?: 0L,
            )
        ThemeTransferPhase.FINALIZING -> context.getString(R.string.theme_transfer_finalizing)
        ThemeTransferPhase.CANCELLING -> context.getString(R.string.theme_transfer_cancelling)
        // The READY text depends on whether the theme is to be applied after install.
        ThemeTransferPhase.READY ->
            context.getString(
                if (transfer.applyAfterInstall) R.string.theme_transfer_ready else R.string.theme_transfer_updated,
            )
        ThemeTransferPhase.CANCELLED -> context.getString(R.string.theme_transfer_cancelled)
        ThemeTransferPhase.FAILED ->
            context.getString(transfer.error.themeTransferErrorText())
    }
}

/**
 * The checks run top to bottom and the first match wins; a null throwable falls through to the
 * generic message.
 */
private fun Throwable?.themeTransferErrorText(): Int =
    when {
        this is UnknownHostException -> R.string.theme_transfer_error_network
        this is SocketTimeoutException -> R.string.theme_transfer_error_timeout
        this is SecurityException -> R.string.theme_transfer_error_permission
        this is ThemeIncompatibleAppVersionException -> R.string.theme_transfer_error_version
        // This must stay ahead of the broader HTTP check, because any message containing HTTP 404
        // also contains HTTP and would otherwise be reported as a server error.
        this?.message?.contains("HTTP 404") == true -> R.string.theme_transfer_error_missing
        this?.message?.contains("HTTP ") == true -> R.string.theme_transfer_error_server
        this?.message?.contains("checksum", ignoreCase = true) == true ->
            R.string.theme_transfer_error_checksum
        this?.message?.contains("space", ignoreCase = true) == true -> R.string.theme_transfer_error_space
        else -> R.string.theme_transfer_error_generic
    }
