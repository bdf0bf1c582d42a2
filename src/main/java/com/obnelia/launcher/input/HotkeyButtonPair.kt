package com.obnelia.launcher.input

enum class HotkeyButtonPair(
    val downKey: ActionKey,
    val upKey: ActionKey,
    val displayName: String
) {
    ShouldersL1R1(
        downKey = ActionKey.L1,
        upKey = ActionKey.R1,
        displayName = "L1 / R1"
    ),
    TriggersL2R2(
        downKey = ActionKey.L2,
        upKey = ActionKey.R2,
        displayName = "L2 / R2"
    );

    companion object {
        val selectablePairs: List<HotkeyButtonPair> = entries

        val default: HotkeyButtonPair = ShouldersL1R1

        /**
         * Argument order is up then down, the reverse of the constructor. Unlisted combinations,
         * such as (R2, L1), yield null.
         */
        fun fromKeys(upKey: ActionKey, downKey: ActionKey): HotkeyButtonPair? = entries.firstOrNull { pair ->
            pair.upKey == upKey && pair.downKey == downKey
        }
    }
}
