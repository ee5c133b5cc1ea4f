package com.soldebex.fdf;

import com.soldebex.pdf.OptionsBase;
import com.soldebex.sdf.Obj;

/**
 * XFDF 导出选项。
 */
public class XFDFExportOptions extends OptionsBase {

    /**
     * 构造函数。
     */
    public XFDFExportOptions() {
        super();
    }

    /**
     * 构造函数。
     *
     * @param json 选项字符串
     */
    public XFDFExportOptions(String json) {
        super(json);
    }

    /**
     * Exposes the options dictionary handle so native export reads the same entries the setters
     * below write.
     */
    final long getNativeHandle() {
        return dict.__GetHandle();
    }

    /**
     * 是否导出注释外观。
     *
     * @return true 导出，false 不导出
     */
    public boolean getWriteAnnotationAppearance() {
        // A missing or null entry counts as unset, and an unset appearance flag reads as false.
        Obj opt = dict.findObj("WriteAnnotationAppearance");
        return (opt == null || opt.isNull()) ? false : opt.getBool();
    }

    /**
     * 是否导出图像数据。
     *
     * @return true 导出，false 不导出
     */
    public boolean getWriteImagedata() {
        // Unlike the appearance flag, an unset image-data entry reads as true, so image data is
        // written unless turned off.
        Obj opt = dict.findObj("WriteImagedata");
        return (opt == null || opt.isNull()) ? true : opt.getBool();
    }

    /**
     * 设置是否导出注释外观。
     *
     * @param value true 导出，false 不导出
     * @return 当前对象，便于链式调用
     */
    public XFDFExportOptions setWriteAnnotationAppearance(boolean value) {
        putBool("WriteAnnotationAppearance", value);
        return this;
    }

    /**
     * 设置是否导出图像数据。
     *
     * @param value true 导出，false 不导出
     * @return 当前对象，便于链式调用
     */
    public XFDFExportOptions setWriteImagedata(boolean value) {
        putBool("WriteImagedata", value);
        return this;
    }
};
