package com.soldebex.pdf;

/**
 * Namespace functions for PDF to Word module.
 */
public class PDF2WordModule {

    /**
     * current internal ctor
     */
    private PDF2WordModule() {
    }

    /**
     * Native probe; isModuleAvailable only forwards its result.
     */
    static native boolean IsModuleAvailable();

    /**
     * Check if PDF to Word module is included in this library's build.
     *
     * @return `true` if module is available.
     */
    public static boolean isModuleAvailable() {
        return IsModuleAvailable();
    }


}
