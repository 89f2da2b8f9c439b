/*
 * Checks the first-letter sort key for mixed strings and the test for Chinese text.
 */
package com.elnovex.enote.shared.utils.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Sorting keys for folder names: the first pinyin letter of each Chinese character.
 */
public class PinyinUtilTest {
    @Test
    public void chineseCharactersGiveTheirFirstLetters() {
        // Each Chinese character becomes its lower-case first letter; the digit and the Latin word
        // pass through unchanged.
        assertEquals("zwbj2", PinyinUtil.getPinYin("中文笔记2"));
        assertEquals("aaz", PinyinUtil.getPinYin("啊阿座"));
        assertEquals("Note", PinyinUtil.getPinYin("Note"));
        // A leading space does not stop the string counting as Chinese, but a leading Latin letter
        // does.
        assertTrue(PinyinUtil.isHanzi(" 记事"));
        assertFalse(PinyinUtil.isHanzi("a记事"));
    }
}
