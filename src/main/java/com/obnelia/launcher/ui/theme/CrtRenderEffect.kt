package com.obnelia.launcher.ui.theme

import android.graphics.RenderEffect
import android.graphics.RuntimeShader
import android.os.Build
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.asComposeRenderEffect
import androidx.compose.ui.graphics.graphicsLayer

/**
 * Barrel distortion of the composed content through an AGSL runtime shader, averaged over four
 * sub-pixel samples. Samples that fall outside the source bounds render black. Intensity is clamped
 * to [[RETRO_CRT_BARREL_MIN], [RETRO_CRT_BARREL_MAX]].
 *
 * API-gated: below API level 33 the modifier is a no-op and the content renders unmodified.
 */
private const val CRT_MIN_SDK = Build.VERSION_CODES.TIRAMISU

const val RETRO_CRT_BARREL_MIN = 0.0f
const val RETRO_CRT_BARREL_MAX = 1.0f

fun isCrtBarrelSupported(sdkInt: Int = Build.VERSION.SDK_INT): Boolean = sdkInt >= CRT_MIN_SDK

/**
 * Applies [intensity] of barrel distortion to this layer. No-op when [intensity] is <=
 * [RETRO_CRT_BARREL_MIN] or when the running API level is below 33.
 */
fun Modifier.crtBarrel(intensity: Float): Modifier {
    // Intensities at or within 0.001 of the minimum return this modifier unchanged, so no graphics
    // layer or shader is created for an invisible distortion.
    if (!isCrtBarrelSupported() || intensity <= RETRO_CRT_BARREL_MIN + 0.001f) return this

    return crtBarrelTiramisu(intensity)
}

private fun Modifier.crtBarrelTiramisu(intensity: Float): Modifier = composed {
    // One shader instance per call site; its uniforms are overwritten on every layer update, so
    // reusing it across draws is fine.
    val shader = remember { RuntimeShader(CRT_BARREL_SHADER) }
    graphicsLayer {
        val clamped = intensity.coerceIn(RETRO_CRT_BARREL_MIN, RETRO_CRT_BARREL_MAX)
        shader.setFloatUniform("intensity", clamped)
        // The shader divides fragCoord by this to get 0..1 coordinates, so it must track the
        // current layer size.
        shader.setFloatUniform("resolution", size.width, size.height)
        renderEffect = RenderEffect
            .createRuntimeShaderEffect(shader, "content")
            .asComposeRenderEffect()
    }
}

/**
 * At intensity 1: k = 0.15 and rescale = 1 / 1.03 ≈ 0.971. A corner has r2 = 0.5, so it scales by
 * about 1.075 × 0.971 ≈ 1.044. It then lands near 1.022, outside the bounds, so it samples black.
 */
private const val CRT_BARREL_SHADER = """
uniform shader content;
uniform float2 resolution;
uniform float intensity;

half4 sampleWarped(float2 fragCoord) {
    float2 uv = fragCoord / resolution;
    float2 centered = uv - 0.5;
    float r2 = dot(centered, centered);
    float k = intensity * 0.15;
    float cornerExpansion = k * 0.5;
    float compensationFraction = 0.4;
    float rescale = 1.0 / (1.0 + cornerExpansion * compensationFraction);
    float2 warped = centered * (1.0 + k * r2) * rescale + 0.5;
    if (warped.x < 0.0 || warped.x > 1.0 || warped.y < 0.0 || warped.y > 1.0) {
        return half4(0.0, 0.0, 0.0, 1.0);
    }
    return content.eval(warped * resolution);
}

half4 main(float2 fragCoord) {
    half4 s0 = sampleWarped(fragCoord + float2(-0.25, -0.25));
    half4 s1 = sampleWarped(fragCoord + float2( 0.25, -0.25));
    half4 s2 = sampleWarped(fragCoord + float2(-0.25,  0.25));
    half4 s3 = sampleWarped(fragCoord + float2( 0.25,  0.25));
    return (s0 + s1 + s2 + s3) * 0.25;
}
"""
