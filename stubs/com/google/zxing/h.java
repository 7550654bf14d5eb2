// Stand-in for the obfuscated zxing "format" exception that b_2 throws (h.a()): the symbol was found
// but its contents can't be read or corrected; a reader failure like zxing core's own.
package com.google.zxing;

public final class h extends ReaderException {
    public static h a() {
        return new h();
    }
}
