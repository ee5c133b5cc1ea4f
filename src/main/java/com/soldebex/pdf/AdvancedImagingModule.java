package com.soldebex.pdf;

/**
 * Namespace functions for Advanced Imaging module.
 */
public class AdvancedImagingModule {
    /**
     * current internal ctor
     */
    private AdvancedImagingModule() {
    }

    /**
     * Native probe; the public method below only forwards its result.
     */
    static native boolean IsModuleAvailable();

    /**
     * Check if Advanced Imaging module is included in this library's build.
     *
     * @return `true` if module is available
     */
    public static boolean isModuleAvailable() {
        return IsModuleAvailable();
    }

}
