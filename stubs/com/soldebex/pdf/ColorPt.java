// Stand-in for the PDF engine's colour (the engine is not served): three components 0..1.
package com.soldebex.pdf;

public class ColorPt {
    private final double[] c;

    public ColorPt(double c0, double c1, double c2) {
        c = new double[]{c0, c1, c2};
    }

    public double get(int index) {
        return c[index];
    }
}
