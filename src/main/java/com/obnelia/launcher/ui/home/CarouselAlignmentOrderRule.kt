package com.obnelia.launcher.ui.home

/**
 * 决定给定的 alignment 是否应反转轮播顺序。
 *
 * 当 alignment 为 [CarouselHorizontalAlignment.Right] 时返回 true。
 */
internal fun reversedOrderForAlignment(alignment: CarouselHorizontalAlignment): Boolean =
    alignment == CarouselHorizontalAlignment.Right

/**
 * 返回与新设置的alignment相匹配的反转顺序值。
 *
 * 仅当该值与当前值 [current] 不同时才返回，否则返回 null。
 */
internal fun reversedOrderAfterAlignmentChange(
    newAlignment: CarouselHorizontalAlignment,
    current: Boolean,
): Boolean? =
    reversedOrderForAlignment(newAlignment).takeIf { it != current }
