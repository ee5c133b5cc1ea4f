/*
 * Wraps a native table row, adding cells and reading or setting row height through the inherited
 * handle.
 */
package com.soldebex.layout;

/**
 * 表格行。
 *
 * <p>可添加单元格并设置行高。</p>
 */
public class TableRow extends ContentNode {

    TableRow(long n){
        super(n);
    }

    static native long AddTableCell(long handle);

    static native int GetNumColumns(long handle);

    static native void SetRowHeight(long handle, double height);

    /**
     *  添加表格单元格.
     */
    public TableCell addTableCell(){
        // Each call appends a new cell wrapper over the handle that native code returns.
        return new TableCell(AddTableCell(handle));
    }

    /**
     * 获取列数。
     *
     * @return 列数
     */
    public  int getNumColumns(){
        return GetNumColumns(handle);
    }

    /**
     * 设置行高。
     *
     * @param height 行高
     */
    public void setRowHeight(double height) {
        SetRowHeight(handle, height);
    }
};
