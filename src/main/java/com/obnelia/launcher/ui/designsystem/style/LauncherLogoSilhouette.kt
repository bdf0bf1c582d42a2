package com.obnelia.launcher.ui.designsystem.style

import android.os.Build
import androidx.compose.foundation.layout.offset
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.BlurredEdgeTreatment
import androidx.compose.ui.draw.blur
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

internal val LOGO_SILHOUETTE_OFFSET_Y: Dp = 3.dp
internal val LOGO_SILHOUETTE_BLUR: Dp = 8.dp
internal const val LOGO_SILHOUETTE_ALPHA: Float = 0.55f

/**
 * Applique la couche d'ombre portée du logo : décalage vertical et flou doux.
 *
 * Le flou via [Modifier.blur] exige API 31+ : il est omis sous API 30, où la
 * silhouette dégrade en simple ombre portée décalée plutôt qu'en flou.
 */
fun Modifier.logoSilhouetteLayer(spec: LogoSilhouetteSpec = LogoSilhouetteSpec.Default): Modifier {
    return this
        .offset(y = spec.offsetY)
        .then(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && spec.blurRadius > 0.dp) {
                // Unbounded lets the blur spread past the layout bounds instead of clipping the
                // shadow's edge.
                Modifier.blur(radius = spec.blurRadius, edgeTreatment = BlurredEdgeTreatment.Unbounded)
            } else {
                Modifier
            },
        )
}
