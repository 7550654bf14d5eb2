// Stand-in for the obfuscated zxing Aztec detector's pixel point: column a, row b.
package com.google.zxing.a.b;

public final class b {
    public final int a;
    public final int b;

    /** The third argument is not used. */
    public b(int x, int y, byte unused) {
        a = x;
        b = y;
    }
}
