// Stand-in for the PDF engine's colour check (the engine is not served): refuses a component
// outside 0..255 before the layout classes in src/main/java pass it on.
package com.soldebex.layout;

class ColorCheck {
    static void checkRgb(int r, int g, int b) {
        for (int c : new int[]{r, g, b}) {
            if (c < 0 || c > 255) {
                throw new IllegalArgumentException("colour component out of 0..255: " + c);
            }
        }
    }
}
