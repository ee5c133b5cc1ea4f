/*
 * Iterates a node's children, wrapping each native element handle in a ContentElement.
 */
package com.soldebex.layout;

import com.soldebex.common.PDFNetIterator;

/**
 * ContentNode 的子节点迭代器。
 */
public class ContentNodeIterator extends PDFNetIterator<ContentElement>
{
    /**
     * Holding the parent here keeps it reachable while this iterator is in use.
     */
    private Object owner;

    ContentNodeIterator(long handle, Object parentGCObj)
    {
        super();
        this.handle = handle;
        owner = parentGCObj;
    }

    @Override
    public Object clone()
    {
        return new ContentNodeIterator(Clone(handle), owner);
    }

    @Override
    public ContentElement next()
    {
        return new ContentElement(NextD(handle));
    }
}
