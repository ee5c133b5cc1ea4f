package com.soldebex.pdf;

/**
 * Namespace functions for the PDF2HTML with Reflow paragraphs module.
 */
public class PDF2HtmlReflowParagraphsModule {
    /**
     * current internal ctor
     */
    private PDF2HtmlReflowParagraphsModule() {
    }

    /**
     * Native probe; the public method below only forwards its result.
     */
    static native boolean IsModuleAvailable();

    /**
     * Check if PDF2HTML with Reflow paragraphs feature module is included in this library's build.
     *
     * @return `true` if module is available
     */
    public static boolean isModuleAvailable() {
        return IsModuleAvailable();
    }

}
