package com.obnelia.launcher.ui.home

import android.graphics.Bitmap
import java.nio.ByteBuffer
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sqrt

private fun createOutlineRingData(
    source: Bitmap,
    dilateRadius: Int,
    inwardInsetPx: Float,
    coverMaskSource: Bitmap?,
    removeSmallArtifacts: Boolean,
    componentCount: Int,
    holeCount: Int,
    checkActive: () -> Unit
): OutlineRingData {
    val radius = dilateRadius.coerceAtLeast(1)
    val w = source.width
    val h = source.height

    // The radius of padding on every side leaves room for the ring to extend past the source
    // bounds.
    val pw = w + radius * 2
    val ph = h + radius * 2
    val alpha = IntArray(pw * ph)
    val pixels = IntArray(w * h)
    source.getPixels(pixels, 0, w, 0, 0, w, h)
    for (y in 0 until h) {
        for (x in 0 until w) {
            alpha[(y + radius) * pw + (x + radius)] = (pixels[y * w + x] ushr 24)
        }
    }
    val coverMaskAlpha: IntArray? =
        coverMaskSource?.let { source ->
            require(source.width == w && source.height == h) {
                "Rendered cover mask must match the rendered overlay dimensions"
            }
            val maskPixels = IntArray(w * h)
            source.getPixels(maskPixels, 0, w, 0, 0, w, h)
            IntArray(pw * ph).also { paddedMask ->
                for (y in 0 until h) {
                    for (x in 0 until w) {
                        paddedMask[(y + radius) * pw + (x + radius)] =
                            maskPixels[y * w + x] ushr 24
                    }
                }
            }
        }

    checkActive()
    val combinedOpaque =
        smoothAlphaMask(
            alpha =
                combineOutlineAlphaMasks(
                    overlayAlpha = alpha,
                    coverMaskAlpha = coverMaskAlpha
                ),
            w = pw,
            h = ph
        )
    checkActive()
    val opaque =
        if (removeSmallArtifacts) {
            // For radius 8 the cutoff is 16 pixels. For radius 3, 9 / 4 gives 2, so the floor of 4
            // applies.
            removeSmallOutlineComponents(
                opaque = combinedOpaque,
                w = pw,
                h = ph,
                minArea = max(4, (radius * radius) / 4)
            )
        } else {
            combinedOpaque
        }

    val outerAlpha =
        computeOuterRingAlphas(
            opaque = opaque,
            w = pw,
            h = ph,
            dilateRadius = radius,
            inwardInsetPx = inwardInsetPx,
            checkActive = checkActive
        )
    checkActive()

    val bitmap = Bitmap.createBitmap(pw, ph, Bitmap.Config.ALPHA_8)
    val rowBytes = bitmap.rowBytes
    // Bitmap rows can be padded past pw bytes, so each row is written at its rowBytes offset
    // instead of packing the values back to back.
    val buffer = ByteBuffer.allocate(rowBytes * ph)
    val bytes = buffer.array()
    for (y in 0 until ph) {
        val srcOff = y * pw
        val dstOff = y * rowBytes
        for (x in 0 until pw) {
            // toByte wraps 128..255 to negative values, but the low eight bits are kept, which is
            // what ALPHA_8 stores.
            bytes[dstOff + x] = outerAlpha[srcOff + x].toByte()
        }
    }
    bitmap.copyPixelsFromBuffer(buffer)

    return OutlineRingData(
        bitmap = bitmap,
        width = w,
        height = h,
        dilateRadius = radius,
        componentCount = componentCount,
        holeCount = holeCount
    )
}

/**
 * Computes per-pixel outer-ring alpha from an opaque mask using squared EDT.
 * Uses squared distances to avoid sqrt on every in-band pixel.
 */
internal fun computeOuterRingAlphas(
    opaque: BooleanArray,
    w: Int,
    h: Int,
    dilateRadius: Int,
    inwardInsetPx: Float = 0f,
    checkActive: () -> Unit = {}
): IntArray {
    // EDT to nearest opaque pixel = distance from exterior to silhouette
    val edt = computeSquaredEdt(opaque, w, h)
    checkActive()
    val exterior = computeExteriorMask(opaque, w, h)
    checkActive()

    val r = dilateRadius.coerceAtLeast(1).toFloat()
    // For r = 10 the ring is fully solid out to 4.5 px (squared 20.25) and fades until 10.5 px
    // (squared 110.25).
    val solidSq = (0.45f * r).let { it * it }
    val maxDSq = (0.5f + r).let { it * it }
    val size = w * h
    val alpha = IntArray(size)

    if (inwardInsetPx > 0f) {
        val insetSq = inwardInsetPx * inwardInsetPx
        // This is each pixel's squared distance to the nearest exterior pixel. Opaque pixels
        // within inwardInsetPx of the outside are filled so the ring overlaps the silhouette edge.
        val interiorFromExterior = computeSquaredEdt(exterior, w, h)
        checkActive()
        for (i in 0 until size) {
            if (opaque[i] && interiorFromExterior[i] <= insetSq) alpha[i] = 255
        }
    }

    for (i in 0 until size) {
        val dSq = edt[i]
        // Pixels inside the silhouette have dSq 0, and enclosed holes are not exterior, so only
        // the outside band from the edge out to r + 0.5 gets ring alpha.
        if (!exterior[i] || dSq <= 0f || dSq > maxDSq) continue
        alpha[i] =
            if (dSq <= solidSq) {
                255
            } else {
                (outlineRingFadeFraction(sqrt(dSq), r) * 255f).roundToInt().coerceIn(0, 255)
            }
    }
    return alpha
}

internal fun smoothAlphaMask(alpha: IntArray, w: Int, h: Int): BooleanArray {
    // Two passes of a separable 3x3 box blur, then threshold at half alpha.
    var smoothed = alpha
    repeat(2) {
        smoothed = boxBlur3x3(smoothed, w, h)
    }
    // After the two blurs, a pixel counts as opaque only if its truncated average alpha is at
    // least half.
    return BooleanArray(w * h) { smoothed[it] >= 128 }
}

internal fun combineOutlineAlphaMasks(overlayAlpha: IntArray, coverMaskAlpha: IntArray?): IntArray {
    // With no cover mask the same array is returned, not a copy.
    if (coverMaskAlpha == null) return overlayAlpha
    require(overlayAlpha.size == coverMaskAlpha.size) {
        "Overlay and cover-mask alpha grids must have identical dimensions"
    }
    return IntArray(overlayAlpha.size) { index ->
        maxOf(overlayAlpha[index], coverMaskAlpha[index])
    }
}

internal fun removeSmallOutlineComponents(
    opaque: BooleanArray,
    w: Int,
    h: Int,
    minArea: Int
): BooleanArray {
    // A minArea of 1 or less removes nothing, but a fresh copy is still returned so the caller
    // never shares the input array.
    if (minArea <= 1 || w <= 0 || h <= 0) return opaque.copyOf()
    require(opaque.size == w * h) { "Opaque grid dimensions do not match its contents" }

    val cleaned = opaque.copyOf()
    val visited = BooleanArray(opaque.size)
    // The queue restarts at 0 for each component, so after the flood tail equals that component's
    // pixel count, and queue[0 until tail] lists its pixels.
    val queue = IntArray(opaque.size)
    for (index in opaque.indices) {
        if (!opaque[index] || visited[index]) continue

        var head = 0
        var tail = 0
        queue[tail++] = index
        visited[index] = true
        while (head < tail) {
            tail =
                enqueueOpaqueNeighbors(
                    index = queue[head++],
                    opaque = opaque,
                    visited = visited,
                    queue = queue,
                    initialTail = tail,
                    w = w,
                    h = h
                )
        }
        if (tail < minArea) {
            for (component in 0 until tail) cleaned[queue[component]] = false
        }
    }
    return cleaned
}

internal fun countOutlineComponents(
    opaque: BooleanArray,
    w: Int,
    h: Int,
    minArea: Int
): Int {
    if (w <= 0 || h <= 0) return 0
    require(opaque.size == w * h) { "Opaque grid dimensions do not match its contents" }

    val normalizedMinArea = minArea.coerceAtLeast(1)
    val visited = BooleanArray(opaque.size)
    val queue = IntArray(opaque.size)
    var count = 0
    for (index in opaque.indices) {
        if (!opaque[index] || visited[index]) continue

        var head = 0
        var tail = 0
        queue[tail++] = index
        visited[index] = true
        while (head < tail) {
            tail =
                enqueueOpaqueNeighbors(
                    index = queue[head++],
                    opaque = opaque,
                    visited = visited,
                    queue = queue,
                    initialTail = tail,
                    w = w,
                    h = h
                )
        }
        if (tail >= normalizedMinArea) count++
    }
    return count
}

internal fun countEnclosedHoles(
    opaque: BooleanArray,
    w: Int,
    h: Int,
    minArea: Int
): Int {
    if (w <= 0 || h <= 0) return 0
    require(opaque.size == w * h) { "Opaque grid dimensions do not match its contents" }

    val exterior = computeExteriorMask(opaque, w, h)
    val normalizedMinArea = minArea.coerceAtLeast(1)
    val visited = BooleanArray(opaque.size)
    val queue = IntArray(opaque.size)
    var count = 0
    for (index in opaque.indices) {
        // A hole is a transparent pixel that the border flood never reached.
        if (opaque[index] || exterior[index] || visited[index]) continue

        var head = 0
        var tail = 0
        queue[tail++] = index
        visited[index] = true
        while (head < tail) {
            tail =
                enqueueHoleNeighbors(
                    index = queue[head++],
                    opaque = opaque,
                    exterior = exterior,
                    visited = visited,
                    queue = queue,
                    initialTail = tail,
                    w = w,
                    h = h
                )
        }
        if (tail >= normalizedMinArea) count++
    }
    return count
}

private inline fun enqueueHoleNeighbors(
    index: Int,
    opaque: BooleanArray,
    exterior: BooleanArray,
    visited: BooleanArray,
    queue: IntArray,
    initialTail: Int,
    w: Int,
    h: Int
): Int {
    val x = index % w
    var tail = initialTail
    if (x > 0) {
        tail = tryEnqueueHole(index - 1, opaque, exterior, visited, queue, tail)
    }
    if (x < w - 1) {
        tail = tryEnqueueHole(index + 1, opaque, exterior, visited, queue, tail)
    }
    // index >= w means the pixel is not on the top row. The next test excludes the bottom row.
    if (index >= w) {
        tail = tryEnqueueHole(index - w, opaque, exterior, visited, queue, tail)
    }
    if (index < (h - 1) * w) {
        tail = tryEnqueueHole(index + w, opaque, exterior, visited, queue, tail)
    }
    return tail
}

private inline fun tryEnqueueHole(
    neighbor: Int,
    opaque: BooleanArray,
    exterior: BooleanArray,
    visited: BooleanArray,
    queue: IntArray,
    tail: Int
): Int {
    if (opaque[neighbor] || exterior[neighbor] || visited[neighbor]) return tail
    visited[neighbor] = true
    queue[tail] = neighbor
    return tail + 1
}

private inline fun enqueueOpaqueNeighbors(
    index: Int,
    opaque: BooleanArray,
    visited: BooleanArray,
    queue: IntArray,
    initialTail: Int,
    w: Int,
    h: Int
): Int {
    val x = index % w
    val y = index / w
    val minX = (x - 1).coerceAtLeast(0)
    val maxX = (x + 1).coerceAtMost(w - 1)
    val minY = (y - 1).coerceAtLeast(0)
    val maxY = (y + 1).coerceAtMost(h - 1)
    var tail = initialTail
    for (neighborY in minY..maxY) {
        val row = neighborY * w
        for (neighborX in minX..maxX) {
            val neighbor = row + neighborX
            // The centre pixel is already visited, so this skips it.
            if (!opaque[neighbor] || visited[neighbor]) continue
            visited[neighbor] = true
            queue[tail++] = neighbor
        }
    }
    return tail
}

private fun boxBlur3x3(src: IntArray, w: Int, h: Int): IntArray {
    val horizontal = IntArray(w * h)
    for (y in 0 until h) {
        val row = y * w
        for (x in 0 until w) {
            val index = row + x
            var sum = src[index]
            if (x > 0) sum += src[index - 1]
            if (x < w - 1) sum += src[index + 1]
            horizontal[index] = sum
        }
    }

    val blurred = IntArray(w * h)
    for (y in 0 until h) {
        val row = y * w
        for (x in 0 until w) {
            val index = row + x
            var sum = horizontal[index]
            if (y > 0) sum += horizontal[index - w]
            if (y < h - 1) sum += horizontal[index + w]
            // The sum is always divided by 9, even on edge pixels with fewer neighbours, so values
            // at the grid border come out lower than a true average.
            blurred[index] = sum / 9
        }
    }
    return blurred
}

internal fun computeExteriorMask(opaque: BooleanArray, w: Int, h: Int): BooleanArray {
    val size = w * h
    val exterior = BooleanArray(size)
    if (w <= 0 || h <= 0) return exterior
    val queue = IntArray(size)
    var head = 0
    var tail = 0

    fun tryPush(i: Int) {
        if (!opaque[i] && !exterior[i]) {
            exterior[i] = true
            queue[tail++] = i
        }
    }

    // Every transparent pixel on the grid border seeds the flood. Transparent regions that are not
    // reached stay interior.
    for (x in 0 until w) {
        tryPush(x)
        tryPush((h - 1) * w + x)
    }
    for (y in 0 until h) {
        val row = y * w
        tryPush(row)
        tryPush(row + (w - 1))
    }

    while (head < tail) {
        val i = queue[head++]
        val x = i % w
        if (x > 0) tryPush(i - 1)
        if (x < w - 1) tryPush(i + 1)
        if (i >= w) tryPush(i - w)
        if (i < (h - 1) * w) tryPush(i + w)
    }

    return exterior
}

/**
 * Felzenszwalb-Huttenlocher squared EDT over the grid: each pixel gets the
 * squared euclidean distance to the nearest opaque (true) pixel.
 */
private fun computeSquaredEdt(opaque: BooleanArray, w: Int, h: Int): FloatArray {
    val inf = (w.toFloat() * w + h.toFloat() * h + 1f)
    val g = FloatArray(w * h) { i -> if (opaque[i]) 0f else inf }

    // Pass over columns (vertical).
    val tmpCol = FloatArray(h)
    for (x in 0 until w) {
        for (y in 0 until h) tmpCol[y] = g[y * w + x]
        val dt = squaredDt1D(tmpCol)
        for (y in 0 until h) g[y * w + x] = dt[y]
    }
    // Pass over rows (horizontal).
    val tmpRow = FloatArray(w)
    for (y in 0 until h) {
        for (x in 0 until w) tmpRow[x] = g[y * w + x]
        val dt = squaredDt1D(tmpRow)
        for (x in 0 until w) g[y * w + x] = dt[x]
    }
    return g
}

/** 1D squared Euclidean distance transform (lower envelope of parabolas). */
private fun squaredDt1D(f: FloatArray): FloatArray {
    val n = f.size
    // An empty or single-cell line has nothing to propagate, so a copy is returned.
    if (n <= 1) return f.copyOf()
    val d = FloatArray(n)
    val v = IntArray(n)
    val z = FloatArray(n + 1)
    var k = 0
    v[0] = 0
    z[0] = Float.NEGATIVE_INFINITY
    z[1] = Float.POSITIVE_INFINITY
    for (q in 1 until n) {
        val qf = q.toFloat()
        val fq = f[q]
        var s: Float
        while (true) {
            val vk = v[k]
            val vkf = vk.toFloat()
            // q > vk always holds, so the denominator is never zero.
            s = (fq + qf * qf - f[vk] - vkf * vkf) / (2f * qf - 2f * vkf)
            // Parabolas whose region starts after the new intersection are hidden by the new one
            // and are dropped. v[0] is never dropped.
            if (s <= z[k] && k > 0) {
                k--
            } else {
                break
            }
        }
        k++
        v[k] = q
        z[k] = s
        z[k + 1] = Float.POSITIVE_INFINITY
    }
    k = 0
    for (q in 0 until n) {
        // This advances to the parabola whose interval contains q in the lower envelope.
        while (z[k + 1] < q) k++
        val vk = v[k]
        val dq = (q - vk).toFloat()
        d[q] = dq * dq + f[vk]
    }
    return d
}

private fun clampBorderWidth(borderWidthPx: Float, widthPx: Float, heightPx: Float): Float {
    // For a 10 by 6 box the border is capped at (6 - 1) / 2 = 2.5. A negative width becomes 0.
    val maxByDimension = (min(widthPx, heightPx) - 1f).coerceAtLeast(0f)
    return max(0f, borderWidthPx).coerceAtMost(maxByDimension / 2f)
}
