package com.obnelia.launcher.ui.home.background

import androidx.compose.runtime.mutableFloatStateOf

// Constants and shared state for the home background animations, such as timing, retry
// limits, and the floating cover layout values.
private const val WAVE_SAMPLE_STEP_PX = 20f
private val STATIC_WAVE_TIME = mutableFloatStateOf(0f)
/**
 * 10_000 * 1000 is 10,000,000 ms, the same 10,000 s as ANIMATION_CYCLE_DURATION_SECONDS, so change
 * both together.
 */
private const val ANIMATION_CYCLE_DURATION_MS = 10_000 * 1000
private const val ANIMATION_CYCLE_DURATION_SECONDS = 10_000f
private const val GAME_MEDIA_SWITCH_CROSSFADE_MS = 180
private const val BACKGROUND_IMAGE_MAX_RETRY_ATTEMPTS = 5
private const val BACKGROUND_IMAGE_RETRY_BASE_DELAY_MS = 800L
private const val BACKGROUND_IMAGE_RETRY_MAX_DELAY_MS = 5_000L
private const val FLOATING_COVER_DOT_SPACING_DP = 32f
private const val FLOATING_COVER_DOT_RADIUS_DP = 1.5f
private const val FLOATING_COVER_DOT_ALPHA = 0.16f
private const val FLOATING_COVER_MIN_WIDTH_DP = 72f
private const val FLOATING_COVER_MAX_WIDTH_DP = 240f
private const val FLOATING_COVER_BASE_HEIGHT_DP = 180f
private const val FLOATING_COVER_MAX_SCALE = 1.0f
private const val FLOATING_COVER_MIN_SCALE = 0.55f
private const val FLOATING_COVER_MAX_SPEED = 0.0065f
private const val FLOATING_COVER_MIN_SPEED = 0.0018f
private const val FLOATING_COVER_MAX_X_DRIFT = 0.0022f
private const val FLOATING_COVER_MAX_ROTATION_DEGREES = 24f
private const val FLOATING_COVER_MIN_ALPHA = 0.20f
private const val FLOATING_COVER_MAX_ALPHA = 0.52f
private const val FLOATING_COVER_MIN_DEPTH = 0.20f
private const val FLOATING_COVER_MAX_DEPTH = 1.0f
private const val FLOATING_COVER_CARD_BLUR_RADIUS_DP = 2.5f
/**
 * One step is about 16.7 ms, and four catch-up steps cover about 0.067 s, less than the 0.08 s
 * delta cap.
 */
private const val FLOATING_COVER_PHYSICS_STEP_SECONDS = 1f / 60f
private const val FLOATING_COVER_MAX_DELTA_SECONDS = 0.08f
private const val FLOATING_COVER_MAX_CATCH_UP_STEPS = 4
/**
 * The fallback of 2/3 (about 0.667) lies inside the 0.35..1.6 aspect ratio range.
 */
private const val FLOATING_COVER_FALLBACK_ASPECT_RATIO = 2f / 3f
private const val FLOATING_COVER_MIN_ASPECT_RATIO = 0.35f
private const val FLOATING_COVER_MAX_ASPECT_RATIO = 1.6f
private val FLOATING_COVER_INITIAL_Y_RANGE = 0f..1f
/**
 * This range lies entirely below 0, outside the 0..1 initial range.
 */
private val FLOATING_COVER_RESPAWN_Y_RANGE = -0.45f..-0.08f
/**
 * The off-screen bounds sit 0.35 beyond each edge of the 0..1 range.
 */
private const val FLOATING_COVER_OFFSCREEN_LEFT_X = -0.35f
private const val FLOATING_COVER_OFFSCREEN_RIGHT_X = 1.35f
private const val FLOATING_COVER_OFFSCREEN_BOTTOM_Y = 1.35f
private const val FLOATING_COVER_HALTON_CANDIDATES = 14
private const val FLOATING_COVER_LIGHT_BG_LUMINANCE_THRESHOLD = 0.55f
private const val FLOATING_COVER_LAYER_FADE_DURATION_MS = 400
