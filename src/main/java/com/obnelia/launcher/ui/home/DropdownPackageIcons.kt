/*
 * Renders installed apps' icons as square bitmaps for dropdown rows. The composable removes
 * duplicate package names, converts the dp size to pixels, and draws the icons on the IO
 * dispatcher. It then publishes one name-to-bitmap map. Packages whose icon fails to load are
 * missing from that map.
 */
package com.obnelia.launcher.ui.home

import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Icon rendering helpers for package entries shown in dropdowns.

private fun loadPackageIconBitmap(
    packageManager: PackageManager,
    packageName: String,
    iconSizePx: Int,
): Bitmap? {
    return try {
        val drawable = packageManager.getApplicationIcon(packageName)
        val bitmap = Bitmap.createBitmap(iconSizePx, iconSizePx, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Stretches the drawable to fill the whole square bitmap, whatever its intrinsic size.
        drawable.setBounds(0, 0, iconSizePx, iconSizePx)
        drawable.draw(canvas)
        bitmap
    } catch (e: Exception) {
        null
    }
}

@Composable
fun rememberDropdownIconsByPackage(
    packageNames: List<String>,
    iconSize: Dp,
): Map<String, Bitmap> {
    val context = LocalContext.current
    val density = LocalDensity.current
    val uniquePackages = remember(packageNames) { packageNames.distinct() }
    // Clamped to 1 px because Bitmap.createBitmap rejects a zero width, so 0.dp still produces a
    // bitmap.
    val iconSizePx = with(density) { iconSize.roundToPx().coerceAtLeast(1) }
    val packageManager = context.packageManager

    // Reloads when the package set, the pixel size or the package manager changes. The map starts
    // empty, so no icons appear until every icon has loaded.
    return produceState(initialValue = emptyMap<String, Bitmap>(), uniquePackages, iconSizePx, packageManager) {
        value = withContext(Dispatchers.IO) {
            uniquePackages.mapNotNull { packageName ->
                loadPackageIconBitmap(
                    packageManager = packageManager,
                    packageName = packageName,
                    iconSizePx = iconSizePx,
                )?.let { packageName to it }
            }.toMap()
        }
    }.value
}

@Composable
fun DropdownPackageIcon(
    bitmap: Bitmap,
    iconSize: Dp,
) {
    Image(
        bitmap = bitmap.asImageBitmap(),
        contentDescription = null,
        modifier = Modifier.size(iconSize),
    )
}
