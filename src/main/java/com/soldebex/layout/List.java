/*
 * Wraps a native list that keeps two handles: the raw list handle for list operations, and a
 * content-element handle, converted in the constructor, for inherited node behavior. Items are
 * added through addItem, and numbering is set by the format enum's code. Nesting happens through
 * ListItem.addList, which builds another List the same way.
 */
package com.soldebex.layout;

import java.util.HashMap;

/**
 * 列表节点。
 *
 * <p>用于向文档中添加有序或无序列表。</p>
 */
public class List extends ContentNode {

    /**
     * Raw list handle; every list-specific native call in this class uses it rather than the
     * inherited handle.
     */
    protected long listHandle;

    List(long n) {
        // The base handle is the converted content-element form, while the raw handle is kept
        // below for list calls.
        super(AsContentElement(n));
        listHandle = n;
    }

    static native long AddItem(long handle);

    static native long AsContentElement(long handle);

    static native void ContinueList(long handle);

    static native int Id(long handle);

    static native int Level(long handle);

    static native void SetNumberFormat(long handle, int format, String leftBracketString, boolean addCloseBracket);

    static native void SetStartIndex(long handle, int startIndex);

    /**
     * 添加列表项（ListItem）。
     *
     * @return ListItem 对象
     */
    public ListItem addItem() {
        return new ListItem(AddItem(listHandle));
    }

    /**
     * 继续并编号之前的列表。
     */
    public void continueList() {
        ContinueList(listHandle);
    }

    /**
     * 获取列表的缩进层级。
     *
     * @return 缩进层级
     */
    public int getIndentationLevel() {
        return Level(listHandle);
    }

    /**
     * 获取列表标签样式。
     *
     * @return 文本样式
     */
    public TextStyledElement getLabelStyle() {
        // Converts the raw handle again, the same call the constructor made, and wraps the result
        // as a styled element.
        return new TextStyledElement(AsContentElement(listHandle));
    }

    /**
     * 获取列表标识符。
     *
     * @return 列表 ID
     */
    public int getListIdentifier() {
        return Id(listHandle);
    }

    /**
     * 设置列表项编号格式。
     *
     * @param number_format 列表项编号格式
     */
    public void setNumberFormat(ListItemNumberFormat number_format) {
        // Uses "." as the bracket string with no closing bracket; a null format throws
        // NullPointerException when code is read.
        SetNumberFormat(listHandle, number_format.code, ".", false);
    }

    /**
     * 设置列表项编号格式（带左侧括号）。
     *
     * @param number_format 列表项编号格式
     * @param leftBracketString 左侧括号字符
     * @param addCloseBracket 是否添加右侧括号
     */
    public void setNumberFormat(ListItemNumberFormat number_format, String leftBracketString, boolean addCloseBracket) {
        SetNumberFormat(listHandle, number_format.code, leftBracketString, addCloseBracket);
    }

    /**
     * 设置列表起始编号。
     *
     * @param startIndex 起始编号
     */
    public void setStartIndex(int startIndex) {
        SetStartIndex(listHandle, startIndex);
    }

    /**
     * 列表项编号格式。
     */
    public enum ListItemNumberFormat {
        e_none(0),
        e_decimal(1),
        e_lower_roman(2),
        e_upper_roman(3),
        e_lower_letter(4),
        e_upper_letter(5),
        e_ordinal(6),
        e_ordinal_text(7),
        e_chinese_counting(8),
        e_chinese_counting_thousand(9),
        e_cardinal_text(10),
        e_decimal_zero(11);

        /**
         * Declared before the static block, so it is already created when the block fills it.
         */
        private static HashMap<Integer, ListItemNumberFormat> byCode = new HashMap();

        final int code;

        ListItemNumberFormat(int code) {
            this.code = code;
        }

        static {
            for (ListItemNumberFormat order : values()) {
                byCode.put(order.code, order);
            }
        }
    }
};
