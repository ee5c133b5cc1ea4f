package com.soldebex.pdf;

import com.soldebex.sdf.Obj;

/**
 * Options for merging XFDF data
 */
@SuppressWarnings("squid:S109")
public class MergeXFDFOptions extends OptionsBase {

    /**
     * Returns the handle of b. It is final, so subclasses cannot change it.
     */
    @Override
    final long b() {
        return this.b.__GetHandle();
    }

    /**
     * Constructor
     */
    public MergeXFDFOptions() {
        super();
    }

    /**
     * Constructor
     *
     * @param jsonStr A JSON string with options
     */
    public MergeXFDFOptions(String jsonStr) {
        super(jsonStr);
    }

    /**
     * Gets the Force option.
     *
     * @return option value
     */
    public boolean getForce() {
        // Absent or null gives false, so an unset Force and one set to false look the same to
        // callers.
        Obj val = b.findObj("Force");
        if (val != null && !val.isNull()) {
            return val.getBool();
        } else {
            //default
            return false;
        }
    }

    /**
     * Sets the Force option.
     *
     * @param val Option value
     * @return self object
     */
    public MergeXFDFOptions setForce(boolean val) {
        // Uses the key that getForce reads.
        f("Force", val);
        return this;
    }
}
