package com.obnelia.launcher.ui.image

import coil.decode.VideoFrameDecoder
import coil.request.ImageRequest
import coil.request.videoFramePercent

/** Default position, as a fraction of the video's duration, of the frame shown for a video. */
const val VIDEO_STILL_FRAME_PERCENT = 0.3

/** Decodes a single frame at [framePercent] of the video's duration with Coil's [VideoFrameDecoder]. */
fun ImageRequest.Builder.videoStillFrame(framePercent: Double = VIDEO_STILL_FRAME_PERCENT): ImageRequest.Builder =
    decoderFactory(VideoFrameDecoder.Factory()).videoFramePercent(framePercent)
