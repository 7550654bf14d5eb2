// Stand-in for the obfuscated zxing "not found" exception that b_2 throws (m.a()): no symbol, or its
// pattern, corners or parameter words can't be found; a reader failure like zxing core's own.
package com.google.zxing;

public final class m extends ReaderException {
    public static m a() {
        return new m();
    }
}
