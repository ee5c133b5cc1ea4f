// Stand-in for the PDF engine's conversion options base (the engine is not served).
package com.soldebex.pdf;

public class ConversionOptions extends OptionsBase {
    public ConversionOptions() {
    }

    public ConversionOptions(String json) {
        super(json);
    }
}
