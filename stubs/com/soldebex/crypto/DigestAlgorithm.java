// Stand-in for the PDF engine's digest algorithm codes (the engine is not served).
package com.soldebex.crypto;

public class DigestAlgorithm {
    public static final DigestAlgorithm e_sha256 = new DigestAlgorithm(2);

    public final int value;

    private DigestAlgorithm(int value) {
        this.value = value;
    }
}
