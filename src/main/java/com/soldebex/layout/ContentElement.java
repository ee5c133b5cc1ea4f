package com.soldebex.layout;

/**
 * 布局内容元素封装。
 *
 * <p>提供对 {@link TextRun}、{@link Paragraph} 等结构的类型转换。</p>
 */
public class ContentElement {

    /**
     * Native handle for this element; subclasses built through AsContentElement hold a
     * content-element view here and keep their own handle separately.
     */
    protected long handle;

    ContentElement(long n) {
        handle = n;
    }

    private native static long AsContentNode(long handle);

    private native static long AsList(long handle);

    private native static long AsListItem(long handle);

    private native static long AsParagraph(long handle);

    private native static long AsTable(long handle);

    private native static long AsTableCell(long handle);

    private native static long AsTableRow(long handle);

    private native static long AsTextRun(long handle);

    /**
     * 转换为 {@link ContentNode}。
     *
     * @return ContentNode 或 null
     */
    public ContentNode asContentNode() {
        // Each asX method returns null when the native cast gives 0, meaning the element is not of
        // that kind, so callers must check for null.
        long n = AsContentNode(handle);
        if (n != 0) return new ContentNode(n);
        return null;
    }

    /**
     * 转换为 {@link List}。
     *
     * @return List 或 null
     */
    public List asList() {
        long n = AsList(handle);
        if (n != 0) return new List(n);
        return null;
    }

    /**
     * 转换为 {@link ListItem}。
     *
     * @return ListItem 或 null
     */
    public ListItem asListItem() {
        long n = AsListItem(handle);
        if (n != 0) return new ListItem(n);
        return null;
    }

    /**
     * 转换为 {@link Paragraph}。
     *
     * @return Paragraph 或 null
     */
    public Paragraph asParagraph() {
        long n = AsParagraph(handle);
        if (n != 0) return new Paragraph(n);
        return null;
    }

    /**
     * 转换为 {@link Table}。
     *
     * @return Table 或 null
     */
    public Table asTable() {
        long n = AsTable(handle);
        if (n != 0) return new Table(n);
        return null;
    }

    /**
     * 转换为 {@link TableCell}。
     *
     * @return TableCell 或 null
     */
    public TableCell asTableCell() {
        long n = AsTableCell(handle);
        if (n != 0) return new TableCell(n);
        return null;
    }

    /**
     * 转换为 {@link TableRow}。
     *
     * @return TableRow 或 null
     */
    public TableRow asTableRow() {
        long n = AsTableRow(handle);
        if (n != 0) return new TableRow(n);
        return null;
    }

    /**
     * 转换为 {@link TextRun}。
     *
     * @return TextRun 或 null
     */
    public TextRun asTextRun() {
        long n = AsTextRun(handle);
        if (n != 0) return new TextRun(n);
        return null;
    }

    /**
     * 获取文本样式视图。
     *
     * @return TextStyledElement 对象
     */
    public TextStyledElement getTextStyledElement() {
        // Wraps the same handle without any cast and never returns null; style changes apply to
        // this element itself.
        return new TextStyledElement(handle);
    }
};
