package com.obnelia.launcher.ui.home.input

import java.text.Normalizer

/**
 * 기호·숫자로 시작하는 제목을 '#' 그룹에 두고, 영문 A~Z, 일본어 가나 행 머리글자, 한글 초성을
 * 기준으로 건너뛰는 알파벳 점프 헬퍼. Android/UI 의존성 없는 순수 함수로 구현된다.
 */
object AlphabetJumpHelper {
    private val LETTER_RANGE = 'A'..'Z'
    const val NUMERIC_GROUP_CHAR = '#'

    // Hiragana row headers (wa / ra / ya / ma / ha / na / ta / sa / ka / a). Thresholds are
    // checked in descending order; the first threshold a char reaches selects the header
    // at the same index in HIRAGANA_ROW_HEADERS.
    private val HIRAGANA_ROW_THRESHOLDS = charArrayOf(
        '\u308E', // ゎ (small わ), so the small wa also falls into the わ row
        '\u3089', // ら
        '\u3083', // ゃ (small や), so the small ya also falls into the や row
        '\u307E', // ま
        '\u306F', // は
        '\u306A', // な
        '\u305F', // た
        '\u3055', // さ
        '\u304B', // か
        '\u3041', // ぁ (small あ), so the small vowels also fall into the あ row
    )

    // Row header aligned index-for-index with HIRAGANA_ROW_THRESHOLDS.
    private val HIRAGANA_ROW_HEADERS = charArrayOf(
        '\u308F', // わ
        '\u3089', // ら
        '\u3084', // や
        '\u307E', // ま
        '\u306F', // は
        '\u306A', // な
        '\u305F', // た
        '\u3055', // さ
        '\u304B', // か
        '\u3042', // あ
    )

    // Katakana codepoint - hiragana codepoint == 0x60 (ア 0x30A2 - あ 0x3042).
    private const val KATAKANA_TO_HIRAGANA_OFFSET = 0x60

    // Hangul syllable block (U+AC00..U+D7A3, 11,172 precomposed syllables) is laid out as
    // 19 initial consonants (초성) × 21 vowels × 28 finals, so each initial consonant spans
    // HANGUL_SYLLABLE_STRIDE (21 * 28) consecutive code points.
    private val HANGUL_SYLLABLE_RANGE = '\uAC00'..'\uD7A3'
    private const val HANGUL_SYLLABLE_BASE = 0xAC00
    private const val HANGUL_SYLLABLE_STRIDE = 21 * 28

    // 초성 (initial consonant) groups in codepoint order, rendered as their compatibility
    // jamo (ㄱㄲㄴ…ㅎ, U+3131..U+314E). The double consonants (ㄲㄸㅃㅆㅉ) are kept
    // distinct from their plain forms. Group order == codepoint order, so sorting on the
    // char value also gives Korean dictionary order.
    private val HANGUL_INITIAL_JAMOS = charArrayOf(
        '\u3131', // ㄱ
        '\u3132', // ㄲ
        '\u3134', // ㄴ
        '\u3137', // ㄷ
        '\u3138', // ㄸ
        '\u3139', // ㄹ
        '\u3141', // ㅁ
        '\u3142', // ㅂ
        '\u3143', // ㅃ
        '\u3145', // ㅅ
        '\u3146', // ㅆ
        '\u3147', // ㅇ
        '\u3148', // ㅈ
        '\u3149', // ㅉ
        '\u314A', // ㅊ
        '\u314B', // ㅋ
        '\u314C', // ㅌ
        '\u314D', // ㅍ
        '\u314E', // ㅎ
    )

    // Strips combining marks left by NFKD decomposition (e.g. "é" → "e" + U+0301 → "e").
    private val COMBINING_MARKS_REGEX = "[\\p{M}]+".toRegex()

    private val HIRAGANA_RANGE = 'ぁ'..'ゖ'

    private val KATAKANA_RANGE = 'ァ'..'ヶ'

    /**
     * Jump group of a title, taken from its first non-whitespace character: an uppercase
     * Latin letter, a hiragana row header, a Hangul initial-consonant jamo, or '#'.
     */
    fun letterGroupFor(title: String): Char {
        val trimmed = title.trimStart()
        // Empty and whitespace-only titles go to '#'.
        if (trimmed.isEmpty()) return NUMERIC_GROUP_CHAR
        val first = trimmed.first()
        // Hangul syllables would decompose into conjoining jamo under NFKD, so they are
        // bucketed before normalization.
        if (first in HANGUL_SYLLABLE_RANGE) return hangulInitialJamo(first)

        // NFKD folds full-width Latin to ASCII and splits voiced kana such as が into か + U+3099.
        // Removing the marks then files が under か. Null here means the title held only combining
        // marks.
        val base = Normalizer.normalize(trimmed, Normalizer.Form.NFKD)
            .replace(COMBINING_MARKS_REGEX, "")
            .firstOrNull() ?: return NUMERIC_GROUP_CHAR
        return classifyChar(base)
    }

    /** Classifies a normalized leading character as a Latin letter, a kana row header, or '#'. */
    private fun classifyChar(ch: Char): Char {
        val upper = ch.uppercaseChar()
        if (upper in LETTER_RANGE) return upper

        if (ch in HIRAGANA_RANGE) return hiraganaRowHeader(ch)
        if (ch in KATAKANA_RANGE) {
            return hiraganaRowHeader(katakanaToHiragana(ch))
        }
        return NUMERIC_GROUP_CHAR
    }

    /**
     * Thresholds must stay in descending order, because the first one reached wins. Every char
     * from ゎ upward, including ん, maps to わ, except small ゕ and ゖ, which map to か. Callers
     * pass only ぁ or later, which meets the last threshold, so '#' is returned only for other input.
     */
    private fun hiraganaRowHeader(ch: Char): Char {
        if (ch == '\u3095' || ch == '\u3096') return '\u304B'
        for (i in HIRAGANA_ROW_THRESHOLDS.indices) {
            if (ch >= HIRAGANA_ROW_THRESHOLDS[i]) {
                return HIRAGANA_ROW_HEADERS[i]
            }
        }
        return NUMERIC_GROUP_CHAR
    }

    /**
     * 음절의 초성에 해당하는 호환용 자모를 돌려준다. 초성이 같은 음절은 전부 같은 그룹.
     */
    private fun hangulInitialJamo(ch: Char): Char {
        // The caller limits ch to the syllable block, so index is 0..18. Example: '나' U+B098 gives
        // (0xB098 - 0xAC00) / 588 = 1176 / 588 = 2, which is ㄴ; the last syllable U+D7A3 gives
        // 11171 / 588 = 18, which is ㅎ.
        val index = (ch.code - HANGUL_SYLLABLE_BASE) / HANGUL_SYLLABLE_STRIDE
        return HANGUL_INITIAL_JAMOS[index]
    }

    /**
     * Builds the jump index: sorted, deduplicated letter groups with the first position of each.
     *
     * When [favoritesPrefixCount] is > 0 and less than the number of titles (the first N
     * entries are favorites), the alphabet is built per segment: favorite letters first
     * (ascending), then non-favorite letters (ascending).
     */
    fun buildIndex(
        titles: List<String>,
        favoritesPrefixCount: Int = 0
    ): AlphabetJumpIndex? {
        if (titles.isEmpty()) return null

        // A negative count becomes 0, and a count above the title count becomes the title count.
        val effectiveFavCount = favoritesPrefixCount.coerceIn(0, titles.size)
        // With no favorites or all favorites there is a single pool, and the flat index is used.
        val useSegmented = effectiveFavCount > 0 && effectiveFavCount < titles.size

        if (!useSegmented) {
            // First occurrence of each letter wins.
            val firstIndexByLetter = LinkedHashMap<Char, Int>()
            for ((index, title) in titles.withIndex()) {
                val letter = letterGroupFor(title)
                firstIndexByLetter.putIfAbsent(letter, index)
            }
            // Sorting by char code puts '#' (0x23) first, then A–Z, then hiragana headers
            // (U+30xx), then Hangul jamo (U+31xx).
            val availableLetters = firstIndexByLetter.keys.sorted()
            if (availableLetters.isEmpty()) return null
            return AlphabetJumpIndex(titles, availableLetters, firstIndexByLetter)
        }

        // Segmented: two separate maps so a letter present in BOTH segments is a
        // separate entry (favorites get their own cycle slot; non-favorites theirs).
        val favFirstIndexByLetter = LinkedHashMap<Char, Int>()
        val nonfavFirstIndexByLetter = LinkedHashMap<Char, Int>()
        for ((index, title) in titles.withIndex()) {
            val letter = letterGroupFor(title)
            val targetMap = if (index < effectiveFavCount)
                favFirstIndexByLetter else nonfavFirstIndexByLetter
            targetMap.putIfAbsent(letter, index)
        }

        val favLetters = favFirstIndexByLetter.keys.sorted()
        val nonfavLetters = nonfavFirstIndexByLetter.keys.sorted()
        // Favorite letters come first, then the others, so a letter may appear twice. Example:
        // favorites [B, A] and others [A, C] give [A, B, A, C], with favorite entries at indices
        // {0, 1}.
        val allLetters = favLetters + nonfavLetters
        if (allLetters.isEmpty()) return null

        // firstIndexByEntry parallels availableLetters index-for-index.
        val firstIndexByEntry = favLetters.map { favFirstIndexByLetter.getValue(it) } +
            nonfavLetters.map { nonfavFirstIndexByLetter.getValue(it) }
        // Favorite entries always occupy the leading indices 0 until favLetters.size.
        val favoriteIndices = favLetters.indices.toSet()

        // The first entry of each letter fills firstIndexByLetter.
        val mergedFirstIndexByLetter = LinkedHashMap<Char, Int>()
        for (letter in allLetters) {
            // indexOf returns the first matching entry, so a letter present in both segments maps
            // to its favorite position.
            val idx = firstIndexByEntry[allLetters.indexOf(letter)]
            mergedFirstIndexByLetter.putIfAbsent(letter, idx)
        }

        return AlphabetJumpIndex(
            titles = titles,
            availableLetters = allLetters,
            firstIndexByLetter = mergedFirstIndexByLetter,
            favoriteLetterIndices = favoriteIndices,
            firstIndexByEntry = firstIndexByEntry,
            favoritesPrefixCount = effectiveFavCount
        )
    }

    /** 정렬된 고유 첫 글자 리스트 (예: ['#', 'A', ..., 'Z'] 또는 일본어 제목 포함 시 그 뒤에 あ、か、… 순). */
    fun buildSortedLetterSequence(titles: List<String>): List<Char> {
        return buildIndex(titles)?.availableLetters.orEmpty()
    }

    /** 지정 문자로 시작하는 첫 번째 항목 인덱스, 없으면 null. */
    fun findFirstIndexForLetter(titles: List<String>, targetLetter: Char): Int? {
        for ((index, title) in titles.withIndex()) {
            if (letterGroupFor(title) == targetLetter) return index
        }
        return null
    }

    /** 현재 인덱스의 제목 첫 글자가 네비게이션에서 차지하는 위치와 소속 글자 정보를 반환한다. */
    fun currentLetterInfo(titles: List<String>, currentIndex: Int): AlphabetJumpResult? {
        // Rebuilds the whole index on every call, which costs O(n) per call.
        return buildIndex(titles)?.currentLetterInfo(currentIndex)
    }

    /** 현재 인덱스에서 direction(+1=다음, -1=이전) 방향의 인접 글자로 이동한다. */
    fun jumpToAdjacentLetter(
        titles: List<String>,
        currentIndex: Int,
        direction: Int
    ): AlphabetJumpResult? {
        return buildIndex(titles)?.jumpToAdjacentLetter(currentIndex, direction)
    }

    /**
     * Maps ァ..ヶ onto ぁ..ゖ, which is exactly HIRAGANA_RANGE. For example, ヴ U+30F4 becomes ゔ
     * U+3094.
     */
    private fun katakanaToHiragana(ch: Char): Char = ch - KATAKANA_TO_HIRAGANA_OFFSET

    data class AlphabetJumpIndex(
        val titles: List<String>,
        val availableLetters: List<Char>,
        val firstIndexByLetter: Map<Char, Int>,
        val favoriteLetterIndices: Set<Int> = emptySet(),
        /** Parallel to availableLetters: first item position for each navigation entry. Empty when not segmented. */
        val firstIndexByEntry: List<Int> = emptyList(),
        /** 0 means unsegmented (all items treated as a single pool). N > 0 means the first N items are favorites. */
        val favoritesPrefixCount: Int = 0
    ) {
        /**
         * Segmentation is read from firstIndexByEntry, not from favoritesPrefixCount.
         */
        private val isSegmented: Boolean get() = firstIndexByEntry.isNotEmpty()

        fun currentLetterInfo(currentIndex: Int): AlphabetJumpResult? {
            // Unlike a jump, this still returns a result when the letter has no entry;
            // currentLetterIndex is then -1.
            if (currentIndex !in titles.indices || availableLetters.isEmpty()) return null
            val currentLetter = letterGroupFor(titles[currentIndex])
            val letterIndex = currentEntryIndex(currentIndex)
            return AlphabetJumpResult(
                targetIndex = currentIndex,
                targetLetter = currentLetter,
                availableLetters = availableLetters,
                currentLetterIndex = letterIndex,
                favoriteLetterIndices = favoriteLetterIndices
            )
        }

        fun jumpToAdjacentLetter(currentIndex: Int, direction: Int): AlphabetJumpResult? {
            // At least two entries are needed for a jump to go anywhere.
            if (currentIndex !in titles.indices || availableLetters.size <= 1) return null
            val currentLetterIndex = currentEntryIndex(currentIndex)
            if (currentLetterIndex < 0) return null

            // Adding size before the modulo keeps a -1 step non-negative and wraps at both ends.
            // Example: with 5 letters, index 0 and direction -1 give (0 - 1 + 5) % 5 = 4. This
            // holds only while |direction| <= size.
            val targetLetterIndex = (currentLetterIndex + direction + availableLetters.size) % availableLetters.size
            val targetLetter = availableLetters[targetLetterIndex]
            val targetIndex = if (isSegmented) {
                firstIndexByEntry[targetLetterIndex]
            } else {
                firstIndexByLetter[targetLetter] ?: return null
            }
            return AlphabetJumpResult(
                targetIndex = targetIndex,
                targetLetter = targetLetter,
                availableLetters = availableLetters,
                currentLetterIndex = targetLetterIndex,
                favoriteLetterIndices = favoriteLetterIndices
            )
        }

        private fun currentEntryIndex(currentIndex: Int): Int {
            val currentLetter = letterGroupFor(titles[currentIndex])
            if (!isSegmented) return availableLetters.indexOf(currentLetter)
            val isFav = currentIndex < favoritesPrefixCount
            // Picks the entry whose segment matches the item's segment. If no such entry exists,
            // it falls back to any entry for that letter.
            return availableLetters.indices.firstOrNull { i ->
                availableLetters[i] == currentLetter &&
                    (i in favoriteLetterIndices) == isFav
            } ?: availableLetters.indexOf(currentLetter)
        }
    }

data class AlphabetJumpResult(
        val targetIndex: Int,
        val targetLetter: Char,
        val availableLetters: List<Char>,
        /** 현재 글자가 availableLetters에서 차지하는 인덱스 (없으면 -1) */
        val currentLetterIndex: Int = -1,
        /** availableLetters 중 즐겨찾기 구간 소속 글자 인덱스 집합 (빈 집합이면 미분할) */
        val favoriteLetterIndices: Set<Int> = emptySet()
    )
}
