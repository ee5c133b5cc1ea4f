// Stand-in for the PDF engine's point (the engine is not served), in PDF page units.
package com.soldebex.pdf;

public class Point {
    public final double x, y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
