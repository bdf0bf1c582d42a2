@file:JvmName("HtmlEntityDecoderKt")

package com.obnelia.launcher.data.scraping.util

/** Convenience function for [HtmlEntityDecoder.decode]. */
fun decodeHtmlEntities(input: String): String = HtmlEntityDecoder.decode(input)
