package com.soldebex.layout;

/**
 * 带样式元素封装。
 *
 * <p>提供字体、颜色、样式等属性设置。</p>
 */
public class TextStyledElement extends ContentElement {

    /**
     * Wraps the handle of any content element, so the style calls below apply to that element's
     * text; List.getLabelStyle passes the list's content-element handle.
     */
    TextStyledElement(long n){
        super(n);
    }

    /**
     * 获取字体名称。
     *
     * @return 字体名称
     */
    static native String GetFontFace(long handle);

    /**
     * 获取字号。
     *
     * @return 字号
     */
    static native double GetFontSize (long handle);

    /**
     * 是否加粗。
     *
     * @return true 加粗，false 否
     */
    static native boolean IsBold(long handle);

    /**
     * 是否斜体。
     *
     * @return true 斜体，false 否
     */
    static native boolean IsItalic(long handle);

    /**
     * 设置背景色。
     */
    public static native void SetBackgroundColor(long handle, int r, int g, int b);

    /**
     * 设置加粗样式。
     */
    static native void SetBold(long handle, boolean b);

    /**
     * 设置字体名称。
     */
    static native void SetFontFace(long handle, String font_face);

    /**
     * 设置字号。
     */
    static native void SetFontSize(long handle, double font_size);

    /**
     * 设置斜体样式。
     */
    static native void SetItalic(long handle, boolean b);

    /**
     * 设置文本颜色。
     */
    static native void SetTextColor(long handle, int r, int g, int b);

    /**
     * 获取字体名称。
     *
     * @return 字体名称
     */
    public String getFontFace(){
       return GetFontFace(handle);
    }

    /**
     * 获取字号。
     *
     * @return 字号
     */
    public double getFontSize(){
        return GetFontSize(handle);
    }

    /**
     * 是否加粗。
     *
     * @return true 加粗，false 否
     */
    public boolean isBold(){
        return IsBold(handle);
    }

    /**
     * 是否斜体。
     *
     * @return true 斜体，false 否
     */
    public boolean isItalic(){
        return IsItalic(handle);
    }

    /**
     * 设置背景色。
     *
     * @param r 红色分量
     * @param g 绿色分量
     * @param b 蓝色分量
     */
    public void setBackgroundColor(int r ,int g, int b){
        // The components are passed straight to the native setter.
        SetBackgroundColor(handle, r, g, b);
    }

    /**
     * 设置加粗样式。
     *
     * @param bold 是否加粗
     */
    public void setBold(boolean bold){
        SetBold(handle, bold);
    }

    /**
     * 设置字体名称。
     *
     * @param font_name 字体名称
     */
    public void setFontFace(String font_name){
        SetFontFace(handle, font_name);
    }

    /**
     * 设置字号。
     *
     * @param font_size 字号
     */
    public void setFontSize(double font_size){
        SetFontSize(handle, font_size);
    }

    /**
     * 设置斜体样式。
     *
     * @param italic 是否斜体
     */
    public void setItalic(boolean italic){
        SetItalic(handle, italic);
    }

    /**
     * 设置文本颜色。
     *
     * @param r 红色分量
     * @param g 绿色分量
     * @param b 蓝色分量
     */
    public void setTextColor(int r, int g, int b){
        // The components are checked by ColorCheck.checkRgb before the native call, so a rejected
        // colour leaves the current text colour unchanged.
        ColorCheck.checkRgb(r,g,b);
        SetTextColor(handle, r,g,b);
    }
};
