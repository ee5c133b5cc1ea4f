/*
 * Wraps a native text run whose string is read and replaced through native calls.
 */
package com.soldebex.layout;

/**
 * 文本节点。
 */
public class TextRun extends ContentElement {

    TextRun(long n){
        super(n);
    }

    static native String GetText(long handle);

    static native void SetText(long handle, String text);

    /**
     * 获取文本内容。
     *
     * @return 文本内容
     */
    public String getText(){
        return GetText(handle);
    }

    /**
     * 设置文本内容。
     *
     * @param text 文本内容
     */
    public void setText(String text){
        // Text goes to native code unchanged; getText reads it back.
        SetText(handle, text);
    }
};
