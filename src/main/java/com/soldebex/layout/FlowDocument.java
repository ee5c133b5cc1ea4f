package com.soldebex.layout;

import com.soldebex.pdf.PDFDoc;

/**
 * 布局文档入口。
 *
 * <p>用于创建和管理布局元素，并输出为 PDF。</p>
 */
public class FlowDocument implements AutoCloseable {

    /**
     * Set to 0 by destroy(); only destroy() checks for 0, so the document must not be used after
     * close.
     */
    private long handle;

    /**
     * 创建新的布局文档。
     */
    public FlowDocument() {
        handle = Create();
    }

    static native long AddList(long handle);

    static native long AddParagraph(long handle);

    static native long AddTable(long handle);

    static native long Create();

    static native void Destroy(long handle);

    static native long GetBody(long handle);

    static native long PaginateToPDF(long handle);

    static native void SetDefaultMargins(long handle, double left, double top, double right, double bottom);

    static native void SetDefaultPageSize(long handle, double width, double height);

    /**
     * 添加列表。
     *
     * @return List 对象
     */
    public List addList() {
        return new List(AddList(handle));
    }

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
        // The paragraph is created empty and the text is then added as its first TextRun.
        Paragraph p = new Paragraph( AddParagraph(handle));
        p.addText(paragraph_content);
        return p;
    }

    /**
     * 添加表格。
     *
     * @return Table 对象
     */
    public Table addTable() {
        return new Table(AddTable(handle));
    }

    @Override
    public void close()
    {
        this.destroy();
    }

    /**
     * 销毁内部资源。
     *
     * <p>调用后不能再使用对象。</p>
     */
    public void destroy() {
        // This guard makes destroy idempotent, so close(), an explicit destroy() and finalize()
        // can all run without freeing the handle twice.
        if (handle != 0) {
            Destroy(handle);
            handle = 0;
        }
    }


    @Override
    protected void finalize() {
        this.destroy();
    }

    /**
     * 获取文档主体节点。
     *
     * @return ContentNode 对象
     */
    public ContentNode getBody() {
        return new ContentNode(GetBody(handle));
    }

    /**
     * 将布局文档转为 PDF。
     *
     * @return 生成的 {@link PDFDoc}
     */
    public PDFDoc paginateToPDF() {
        // The native result is wrapped as a new PDFDoc; this document's handle is not released
        // here.
        return PDFDoc.__Create(PaginateToPDF(handle));
    }

    /**
     * 设置默认边距。
     *
     * @param left 左边距
     * @param top 上边距
     * @param right 右边距
     * @param bottom 下边距
     */
    public void setDefaultMargins(double left, double top, double right, double bottom) {
        SetDefaultMargins(handle, left, top, right, bottom);
    }

    /**
     * 设置默认页面大小。
     *
     * @param width 宽度
     * @param height 高度
     */
    public void setDefaultPageSize(double width, double height) {
        SetDefaultPageSize(handle, width, height);
    }
};
