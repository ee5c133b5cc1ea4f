/*
 * Wraps a native list item that, like List, keeps its raw handle for item calls and passes a
 * converted content-element handle to the base class; paragraphs and nested lists are created from
 * the raw handle.
 */
package com.soldebex.layout;

/**
 * 列表项。
 *
 * <p>可在列表项中添加段落或嵌套列表。</p>
 */
public class ListItem extends ContentNode {

    protected long itemHandle;

    ListItem(long n) {
        super(AsContentElement(n));
        itemHandle = n;
    }

    static native long AddList(long handle);
    static native long AddParagraph(long handle);
    static native long AsContentElement(long handle);
    static native int Id(long handle);
    static native int Index(long handle);
    static native int Level(long handle);

    /**
     * 向列表项添加列表。
     *
     * @return List 对象
     */
    public List addList() {
        return new List(AddList(itemHandle));
    }

    /**
     * 向列表项添加段落。
     *
     * @return Paragraph 对象
     */
    public Paragraph addParagraph() {
        return new Paragraph( AddParagraph(itemHandle));
    }

    /**
     * 向列表项添加带文本的段落。
     *
     * @param content 段落文本
     * @return Paragraph 对象
     */
    public Paragraph addParagraph(String content) {
        // Creates the paragraph, then adds the text through Paragraph.addText, returning the
        // paragraph rather than the text run.
        Paragraph p = new Paragraph( AddParagraph(itemHandle));
        p.addText(content);
        return p;
    }

    /**
     * 获取列表项的缩进层级。
     *
     * @return 缩进层级
     */
    public int getIndentationLevel() {
       // Reads the level from the raw item handle, not the converted one.
       return Level(itemHandle);
    }

    /**
     * 获取列表项索引。
     *
     * @return 列表项索引
     */
    public int getItemIndex() {
        return Index(itemHandle);
    }

    /**
     * 获取列表标识符。
     *
     * @return 列表 ID
     */
    public int getListIdentifier() {
        return Id(itemHandle);
    }
};
