// Stand-in for the obfuscated zxing Reed-Solomon exception: the words hold more errors than can be corrected.
package com.google.zxing.b.b;

public final class e extends Exception {
    public e(String message) {
        super(message);
    }
}
