package com.soldebex.layout;

/**
 * 表格节点。
 *
 * <p>可添加行和单元格，并设置边框与尺寸。</p>
 */
public class Table extends ContentNode {

    Table(long n){
        super(n);
    }

    static native long AddTableRow(long handle);

    static native double GetBorderThickness(long handle);

    static native double GetDefaultRowHeight(long handle);

    static native int GetNumColumns(long handle);

    static native int GetNumRows(long handle);

    static native long GetTableCell(long handle, int row, int column);

    static native void SetBorder(long handle, double width, int r, int g, int b);

    /**
     * No matching getter exists here; the value can only be set.
     */
    static native void SetDefaultColumnWidth(long handle, double width);

    static native void SetDefaultRowHeight(long handle, double height);

    /**
     * 添加表格行。
     *
     * @return TableRow 对象
     */
    public TableRow addTableRow(){
        // Each call adds a new row and returns a wrapper for it.
        return new TableRow(AddTableRow(handle));
    }

    /**
     * 获取边框厚度。
     *
     * @return 边框厚度
     */
    public double getBorderThickness(){
        return GetBorderThickness(handle);
    }

    /**
     * 获取默认行高。
     *
     * @return 默认行高
     */
    public double getDefaultRowHeight(){
        return GetDefaultRowHeight(handle);
    }

    /**
     * 获取列数。
     *
     * @return 列数
     */
    public int getNumColumns(){
        return GetNumColumns(handle);
    }

    /**
     * 获取行数。
     *
     * @return 行数
     */
    public int getNumRows(){
        return GetNumRows(handle);
    }

    /**
     * 获取指定位置的单元格。
     *
     * @param row 行索引
     * @param column 列索引
     * @return TableCell 对象
     */
    public TableCell getTableCell(int row, int column){
         // Row and column are passed to native as given, and the result is always wrapped; this
         // method never returns null, unlike the ContentElement asX methods.
         return new TableCell(GetTableCell(handle, row, column));
    }

    /**
     * 为表格设置边框。
     *
     * @param width 边框厚度（磅）
     * @param r 红色分量
     * @param g 绿色分量
     * @param b 蓝色分量
     */
    public void setBorder(double width, int r, int g, int b){
        // The components go through ColorCheck.checkRgb before the native call, so a rejected
        // colour never reaches the table.
        ColorCheck.checkRgb(r,g,b);
        SetBorder(handle, width, r, g, b);
    }

    /**
     * 设置默认列宽。
     *
     * @param width 默认列宽（磅）
     */
    public void setDefaultColumnWidth(double width) {
        SetDefaultColumnWidth(handle, width);
    }

    /**
     * 设置默认行高。
     *
     * @param height 默认行高（磅）
     */
    public void setDefaultRowHeight(double height) {
        SetDefaultRowHeight(handle , height);
    }
};
