package com.obnelia.launcher.ui.home

import kotlin.collections.ArrayDeque

/**
 * Bounded FIFO queue keyed by a representative string. When the capacity is
 * exceeded the oldest item is dropped. Duplicate keys replace the existing
 * entry but keep the original position.
 */
class OutlineWarmQueue<T>(private val capacity: Int, private val keyOf: (T) -> String) {

    init {
        require(capacity > 0) { "OutlineWarmQueue capacity must be positive" }
    }

    private val order = ArrayDeque<String>()
    private val byKey = LinkedHashMap<String, T>()

    val size: Int get() = order.size

    fun offer(item: T) {
        val key = keyOf(item)
        // A repeated key only swaps the stored item, so the queue keeps its old position and size
        // and nothing is evicted.
        if (byKey.containsKey(key)) {
            byKey[key] = item
            return
        }
        order.addLast(key)
        byKey[key] = item
        // Evict from both structures together so every key in order always has an entry in byKey.
        while (order.size > capacity) {
            val dropped = order.removeFirst()
            byKey.remove(dropped)
        }
    }

    fun poll(): T? {
        val key = order.removeFirstOrNull() ?: return null
        return byKey.remove(key)
    }

    fun drainAll(): List<T> {
        // getValue cannot throw here because order and byKey always hold the same keys.
        val result = order.map { byKey.getValue(it) }
        order.clear()
        byKey.clear()
        return result
    }
}
