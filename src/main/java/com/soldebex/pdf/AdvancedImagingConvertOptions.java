package com.soldebex.pdf;

import com.soldebex.sdf.Obj;

/**
 * Options for Advanced Imaging module
 */
@SuppressWarnings("squid:S109")
public class AdvancedImagingConvertOptions extends OptionsBase {

    /**
     * Returns the handle of b. It is final, so subclasses cannot change what this method hands on.
     */
    @Override
    final long b() {
        return this.b.__GetHandle();
    }

    /**
     * Constructor
     */
    public AdvancedImagingConvertOptions() {
        super();
    }

    /**
     * Constructor
     *
     * @param jsonStr A JSON string with options
     */
    public AdvancedImagingConvertOptions(String jsonStr) {
        super(jsonStr);
    }

    /**
     * Gets the default DPI option. Default value: 72.
     *
     * @return option value
     */
    public double getDefaultDPI() {
        // A missing key and an explicit null both give 72.0, so a value set to 72 reads the same
        // as one never set.
        Obj val = b.findObj("Default-dpi");
        if (val != null && !val.isNull()) {
            return val.getNumber();
        } else {
            //default
            return 72.0;
        }
    }

    /**
     * Sets the default DPI option. Default value: 72.
     *
     * @param val Option value
     * @return self object
     */
    public AdvancedImagingConvertOptions setDefaultDPI(double val) {
        g("Default-dpi", val);
        return this;
    }

}
