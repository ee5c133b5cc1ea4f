/*
 * Wraps a native paragraph, forwarding text, indents, spacing, tab stops, borders and direction to
 * native calls on the inherited handle. Justification is the one setting translated in Java: the
 * enum is mapped to the integers 1 to 3, with 0 for anything else, and the getter maps those
 * integers back. addText creates a TextRun child, which can then be styled or changed.
 */
package com.soldebex.layout;

import java.util.HashMap;

/**
 * 段落节点。
 *
 * <p>包含文本、缩进、边框等排版属性。</p>
 */
public class Paragraph extends ContentNode {

    /**
     * Uses the handle as given, with no conversion, unlike List and ListItem.
     */
    Paragraph(long n) {
        super(n);
    }

    public static native void AddTabStop(long handle, double position);

    static native long AddText(long handle, String text);

    public static native double GetBorderThickness(long handle);

    public static native double GetDefaultTabStop(long handle);

    public static native double GetEndIndent(long handle);

    static native int GetJustificationMode(long handle);

    public static native double GetNextTabStop(long handle, double position);

    static native double GetSpaceAfter(long handle);

    static native double GetSpaceBefore(long handle);

    public static native int GetSpacesPerTab(long handle);

    public static native double GetStartIndent(long handle);

    public static native double GetTextIndent(long handle);

    public static native boolean IsDisplayRtl(long handle);

    public static native void SetBorder(long handle, double thickness, int red, int green, int blue);

    public static native void SetDefaultTabStop(long handle, double distance);

    public static native void SetDisplayRtl(long handle, boolean display_rtl);

    public static native void SetEndIndent(long handle, double indent);

    static native void SetJustificationMode(long handle, int value);

    static native void SetSpaceAfter(long handle, double distance);

    static native void SetSpaceBefore(long handle, double distance);

    public static native void SetSpacesPerTab(long handle, int spacesPerTab);

    public static native void SetStartIndent(long handle, double indent);

    public static native void SetTextIndent(long handle, double indent);

    /**
     * 添加制表位。
     *
     * @param position 制表位位置
     */
    public void addTabStop(double position) {
        // Each call sends one position; repeated calls add further stops through native code.
        AddTabStop(handle, position);
    }

    /**
     * 添加文本并返回文本节点。
     *
     * @param content 文本内容
     * @return TextRun 对象
     */
    public TextRun addText(String content) {
        // Each call adds a new text run; the returned TextRun wraps the handle that native code
        // returns.
        return new TextRun(AddText(handle, content));
    }

    /**
     * 获取边框厚度。
     *
     * @return 边框厚度
     */
    public double getBorderThickness() {
        return GetBorderThickness(handle);
    }

    /**
     * 获取默认制表位。
     *
     * @return 默认制表位
     */
    public double getDefaultTabStop() {
        return GetDefaultTabStop(handle);
    }

    /**
     * 获取端缩进。
     *
     * @return 端缩进
     */
    public double getEndIndent() {
        return GetEndIndent(handle);
    }

    /**
     * 获取文本对齐方式。
     *
     * @return 对齐枚举
     */
    public TextJustification getJustificationMode() {
       // Maps native codes back to the enum: 1 is left, 2 is right and 3 is center.
       switch (GetJustificationMode(handle)) {
           case 1: return TextJustification.e_text_justify_left;
           case 2: return TextJustification.e_text_justify_right;
           case 3: return TextJustification.e_text_justify_center;
       }
       // Any other code, such as 0 or 7, falls through to the invalid value.
       return TextJustification.e_text_justification_invalid;
    }

    /**
     * 获取下一个制表位。
     *
     * @param current_offset 当前偏移
     * @return 下一个制表位
     */
    public double getNextTabStop(double current_offset) {
        // The offset goes to native code unchanged; no rounding or range check happens here.
        return GetNextTabStop(handle, current_offset);
    }

    /**
     * 获取段后距离。
     *
     * @return 段后距离
     */
    public double getSpaceAfter() {
        return GetSpaceAfter(handle);
    }

    /**
     * 获取段前距离。
     *
     * @return 段前距离
     */
    public double getSpaceBefore() {
        return GetSpaceBefore(handle);
    }

    /**
     * 获取每个制表符包含的空格数。
     *
     * @return 空格数
     */
    public int getSpacesPerTab() {
        return GetSpacesPerTab(handle);
    }

    /**
     * 获取起始缩进。
     *
     * @return 起始缩进
     */
    public double getStartIndent() {
        return GetStartIndent(handle);
    }

    /**
     * 获取首行缩进。
     *
     * @return 首行缩进
     */
    public double getTextIndent() {
        return GetTextIndent(handle);
    }

    /**
     * Reads the right-to-left flag set through setDisplayRtl.
     */
    public boolean isDisplayRtl() {
        return IsDisplayRtl(handle);
    }

    /**
     * 设置段落边框。
     *
     * @param thickness 边框厚度（磅）
     * @param red 红色分量
     * @param green 绿色分量
     * @param blue 蓝色分量
     */
    public void setBorder(double thickness, int red, int green, int blue) {
        // Thickness and color components go to native code unchanged.
        SetBorder(handle, thickness, red, green, blue);
    }

    /**
     * 设置默认制表位。
     *
     * @param distance_between_tabs 默认制表位
     */
    public void setDefaultTabStop(double distance_between_tabs) {
        SetDefaultTabStop(handle, distance_between_tabs);
    }

    /**
     * 设置右到左显示。
     *
     * @param display_rtl 右到左显示
     */
    public void setDisplayRtl(boolean display_rtl) {
        // The flag is passed directly; isDisplayRtl reads it back.
        SetDisplayRtl(handle, display_rtl);
    }

    /**
     * 设置端缩进。
     *
     * @param end_indent 端缩进
     */
    public void setEndIndent(double end_indent) {
        SetEndIndent(handle, end_indent);
    }

    /**
     * 设置文本对齐方式。
     *
     * @param justification_mode 对齐枚举
     */
    public void setJustificationMode(TextJustification justification_mode) {
        // Starts at 0, so e_text_justification_invalid, which matches no case, is sent as 0.
        int mode = 0;
        // Switching on a null enum throws NullPointerException before any native call.
        switch(justification_mode) {
            case e_text_justify_left:
                mode = 1;
                break;
            case e_text_justify_right:
                mode = 2;
                break;
            case e_text_justify_center:
                mode = 3;
                break;
        }
        // Example: e_text_justify_center sets mode 3, the same value getJustificationMode turns
        // back into center.
        SetJustificationMode(handle, mode);
    }

    /**
     * 设置段后距离。
     *
     * @param space_after 段后距离
     */
    public void setSpaceAfter(double space_after) {
        // Space after the paragraph is sent as given; negative or zero values are not filtered
        // here.
        SetSpaceAfter(handle, space_after);
    }

    /**
     * 设置段前距离。
     *
     * @param space_before 段前距离
     */
    public void setSpaceBefore(double space_before) {
        SetSpaceBefore(handle, space_before);
    }

    /**
     * 设置每个制表符包含的空格数。
     *
     * @param spaces_per_tab 空格数
     */
    public void setSpacesPerTab(int spaces_per_tab) {
        // Spaces per tab is an int passed through without a lower bound in Java.
        SetSpacesPerTab(handle, spaces_per_tab);
    }

    /**
     * 设置起始缩进。
     *
     * @param start_indent 起始缩进
     */
    public void setStartIndent(double start_indent) {
        // Start indent is passed through unchanged, like the other distance setters.
        SetStartIndent(handle, start_indent);
    }

    /**
     * 设置首行缩进。
     *
     * @param indent 首行缩进
     */
    public void setTextIndent(double indent) {
        SetTextIndent(handle, indent);
    }

    /**
     * 文本对齐方式。
     */
    public enum TextJustification {
        /**
         * Each code equals the integer that the justification switches in this class use, 0 for
         * invalid.
         */
        e_text_justification_invalid(0),
        e_text_justify_left(1),
        e_text_justify_right(2),
        e_text_justify_center(3);

        private static HashMap<Integer, TextJustification> byCode = new HashMap();

        /**
         * Private, so only this enum reads it; the switches above hardcode the same numbers.
         */
        private int code;

        private TextJustification(int code) {
            this.code = code;
        }

        static {
            // Runs after every constant and the map exist, so each code is keyed once.
            for (TextJustification text_align: values()) {
                byCode.put(text_align.code, text_align);
            }
        }
    }
};
