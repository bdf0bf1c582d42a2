/*
 * Holds Compose snapshot state for an alphabet scroll indicator, writable only through its own
 * methods. show() replaces every display field at once and sets it visible. hide() clears only
 * visibility.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class AlphabetScrollState {
    var isVisible by mutableStateOf(false)
        private set
    var currentLetter by mutableStateOf('#')
        private set
    var availableLetters by mutableStateOf<List<Char>>(emptyList())
        private set
    var currentLetterIndex by mutableIntStateOf(-1)
        private set
    var favoriteLetterIndices by mutableStateOf<Set<Int>>(emptySet())
        private set
    var scrollDirection by mutableIntStateOf(0)
        private set

    /**
     * Goes up on each show() call, even one with the same letter, so observers can tell repeated
     * calls apart.
     */
    var showGeneration by mutableIntStateOf(0)
        private set

    fun show(letter: Char, letters: List<Char>, direction: Int = 0, currentLetterIndex: Int = -1, favoriteLetterIndices: Set<Int> = emptySet()) {
        currentLetter = letter
        availableLetters = letters
        scrollDirection = direction
        this.currentLetterIndex = currentLetterIndex
        this.favoriteLetterIndices = favoriteLetterIndices
        isVisible = true
        showGeneration++
    }

    /**
     * Letter, list, index and direction keep their last values until the next show().
     */
    fun hide() {
        isVisible = false
    }
}
