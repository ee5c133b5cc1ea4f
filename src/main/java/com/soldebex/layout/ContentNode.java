/*
 * Adds child iteration to a layout element, using the inherited native handle.
 */
package com.soldebex.layout;

/**
 * 布局内容节点。
 *
 * <p>提供迭代子节点的能力。</p>
 */
public class ContentNode extends ContentElement {

    ContentNode(long n) {
        super(n);
    }

    static native long GetContentNodeIterator(long handle);

    /**
     * 获取子节点迭代器。
     *
     * @return ContentNodeIterator 对象
     */
    public ContentNodeIterator getContentNodeIterator() {
        // Passes this node as owner so it stays reachable while the iterator lives.
        return new ContentNodeIterator(GetContentNodeIterator(handle), this);
    }
};
