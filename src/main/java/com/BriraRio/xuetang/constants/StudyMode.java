package com.BriraRio.xuetang.constants;

/**
 * The four study modes, by name, with no attached values.
 */
public enum StudyMode {
    PINYIN,
    HANZI,
    READING,
    ACCUMULATE
}
