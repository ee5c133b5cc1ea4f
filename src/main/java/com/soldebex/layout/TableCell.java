/*
 * Wraps a native table cell, forwarding content creation, sizing, merging, coloring and alignment
 * to native calls on the inherited handle. Paragraphs and nested tables added here are new
 * wrappers over handles that native code returns. Alignment crosses the boundary as the integer
 * code of two nested enums, and each enum turns codes back through a map filled at class load.
 */
package com.soldebex.layout;

import java.util.HashMap;

/**
 * 表格单元格。
 *
 * <p>支持设置背景色、边框与对齐方式。</p>
 */
public class TableCell extends ContentNode {

    TableCell(long n){
        super(n);
    }

    static native long AddParagraph(long handle);

    static native long AddTable(long handle);

    static native double GetBorderThickness(long handle);

    static native double GetHeight(long handle);

    static native int GetHorizontalAlignment(long handle);

    static native int GetVerticalAlignment(long handle);

    static native double GetWidth(long handle);

    static native long MergeCellsDown(long handle, int num_cells_to_merge);

    static native long MergeCellsRight(long handle, int num_cells_to_merge);

    static native void SetBackgroundColor(long handle, int r, int g, int b);

    static native void SetBorder(long handle, double width, int r, int g, int b);

    static native void SetHeight(long handle, double height);

    static native void SetHorizontalAlignment(long handle, int horizontal_alignment);

    static native void SetVerticalAlignment(long handle, int vertical_alignment);

    static native void SetWidth(long handle, double width);

    /**
     * 添加段落。
     *
     * @return Paragraph 对象
     */
    public Paragraph addParagraph() {
        return new Paragraph(AddParagraph(handle));
    }

    /**
     * 添加带文本的段落。
     *
     * @param paragraph_content 段落文本
     * @return Paragraph 对象
     */
    public Paragraph addParagraph(String paragraph_content) {
        // Creates the paragraph first, then adds the text, so the caller gets the paragraph, not
        // the text run.
        Paragraph p = new Paragraph(AddParagraph(handle));
        p.addText(paragraph_content);
        return p;
    }

    /**
     * 添加内嵌表格。
     *
     * @return 内嵌表格
     */
    public Table addTable() {
        // The nested table is a full Table, so rows and cells can be added to it in turn.
        return new Table(AddTable(handle));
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
     * 获取单元格高度。
     *
     * @return 高度
     */
    public double getHeight() {
        return GetHeight(handle);
    }

    /**
     * 获取水平对齐方式。
     *
     * @return 对齐枚举
     */
    public CellAlignmentHorizontalVals getHorizontalAlignment() {
        // A code outside 1 to 3, such as 0, finds no key in the map, so this returns null.
        return CellAlignmentHorizontalVals.fromCode(GetHorizontalAlignment(handle));
    }

    /**
     * 获取垂直对齐方式。
     *
     * @return 对齐枚举
     */
    public CellAlignmentVerticalVals getVerticalAlignment() {
        // Same lookup as the horizontal getter; an unknown code yields null instead of an
        // exception.
        return CellAlignmentVerticalVals.fromCode(GetVerticalAlignment(handle));
    }

    /**
     * 获取单元格宽度。
     *
     * @return 宽度
     */
    public double getWidth() {
        return GetWidth(handle);
    }

    /**
     * 向下合并单元格。
     *
     * @param num_cells_to_merge 合并数量
     * @return 合并后的单元格
     */
    public TableCell mergeCellsDown(int num_cells_to_merge) {
        // The merged cell's handle is wrapped directly; unlike ContentElement's as-methods, a zero
        // handle is not turned into null here.
        return new TableCell(MergeCellsDown(handle,num_cells_to_merge));
    }

    /**
     * 向右合并单元格。
     *
     * @param num_cells_to_merge 合并数量
     * @return 合并后的单元格
     */
    public TableCell mergeCellsRight(int num_cells_to_merge) {
        // Same as mergeCellsDown but rightward; the count is not checked in Java.
        return new TableCell(MergeCellsRight(handle,num_cells_to_merge));
    }

    /**
     * 设置单元格背景色。
     *
     * @param r 红色分量
     * @param g 绿色分量
     * @param b 蓝色分量
     */
    public void setBackgroundColor(int r, int g, int b) {
        // The check runs first, so if it throws, the native setter is never reached.
        ColorCheck.checkRgb(r,g,b);
        SetBackgroundColor(handle, r,g,b);
    }

    /**
     * 设置单元格边框。
     *
     * @param width 边框厚度（磅）
     * @param r 红色分量
     * @param g 绿色分量
     * @param b 蓝色分量
     */
    public void setBorder(double width, int r, int g, int b) {
        // Same order as setBackgroundColor: components are checked before the native border call.
        ColorCheck.checkRgb(r,g,b);
        SetBorder(handle, width, r,g,b);
    }

    /**
     * 设置单元格高度。
     *
     * @param height 高度
     */
    public void setHeight(double height) {
        SetHeight(handle, height);
    }

    /**
     * 设置水平对齐方式。
     *
     * @param horizontal_alignment 对齐枚举
     */
    public void setHorizontalAlignment(CellAlignmentHorizontalVals horizontal_alignment) {
        // Sends the enum's code; for e_alignment_right that is 3, and a null argument throws
        // NullPointerException.
        SetHorizontalAlignment(handle, horizontal_alignment.code);
    }

    /**
     * 设置垂直对齐方式。
     *
     * @param vertical_alignment 对齐枚举
     */
    public void setVerticalAlignment(CellAlignmentVerticalVals vertical_alignment) {
        SetVerticalAlignment(handle, vertical_alignment.code);
    }

    /**
     * 设置单元格宽度。
     *
     * @param width 宽度
     */
    public void setWidth(double width) {
        SetWidth(handle, width);
    }

    /**
     * 水平对齐方式。
     */
    public enum CellAlignmentHorizontalVals {
        /**
         * Codes start at 1; no constant has 0, which fromCode therefore maps to null.
         */
        e_alignment_left(1),
        e_alignment_middle(2),
        e_alignment_right(3);

        /**
         * Declared before the static block, so it exists when the block fills it.
         */
        private static HashMap<Integer, CellAlignmentHorizontalVals> byCode = new HashMap();

        final int code;

        CellAlignmentHorizontalVals(int code) {
            this.code = code;
        }

        static {
            // Runs once at class load, keying each constant by its code.
            for (CellAlignmentHorizontalVals horizontal_alignment: values()) {
                byCode.put(horizontal_alignment.code, horizontal_alignment);
            }
        }

        /**
         * Returns null for any code with no constant rather than throwing.
         */
        static CellAlignmentHorizontalVals fromCode(int code) {
            return byCode.get(code);
        }
    }

    /**
     * 垂直对齐方式。
     */
    public enum CellAlignmentVerticalVals {
        /**
         * Codes 1 to 3 mirror the horizontal enum, so 2 means center vertically and middle
         * horizontally.
         */
        e_alignment_top(1),
        e_alignment_center(2),
        e_alignment_bottom(3);

        private static HashMap<Integer, CellAlignmentVerticalVals> byCode = new HashMap();

        final int code;

        CellAlignmentVerticalVals(int code) {
            this.code = code;
        }

        static {
            for (CellAlignmentVerticalVals vertical_alignment: values()) {
                byCode.put(vertical_alignment.code, vertical_alignment);
            }
        }

        /**
         * Like the horizontal lookup, an absent key gives null.
         */
        static CellAlignmentVerticalVals fromCode(int code) {
            return byCode.get(code);
        }
    }
};
