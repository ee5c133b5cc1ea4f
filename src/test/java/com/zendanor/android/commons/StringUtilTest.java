/*
 * Unit tests for StringUtil's blank check, its null-tolerant equality and substringBefore on a
 * path separator.
 */
package com.zendanor.android.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilTest {

    @Test
    public void blankTextAndNullAreHandled() {
        assertFalse(StringUtil.isNotBlank(null));
        assertFalse(StringUtil.isNotBlank(""));
        assertFalse(StringUtil.isNotBlank(" \t\n"));
        assertTrue(StringUtil.isNotBlank(" reader "));

        // Two nulls count as equal, a null against text does not, and the comparison is
        // case-sensitive.
        assertTrue(StringUtil.equals(null, null));
        assertFalse(StringUtil.equals(null, "spine"));
        assertFalse(StringUtil.equals("spine", null));
        assertTrue(StringUtil.equals("spine", "spine"));
        assertFalse(StringUtil.equals("spine", "Spine"));
    }

    @Test
    public void substringBeforeKeepsTheRootFolder() {
        assertEquals("OEBPS", StringUtil.substringBefore("OEBPS/content.opf", '/'));
        // A leading separator gives the empty string, a missing separator gives the whole input,
        // and null gives null.
        assertEquals("", StringUtil.substringBefore("/content.opf", '/'));
        assertEquals("content.opf", StringUtil.substringBefore("content.opf", '/'));
        assertNull(StringUtil.substringBefore(null, '/'));
    }
}
