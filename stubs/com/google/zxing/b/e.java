// Stand-in for the obfuscated zxing decoder result b_2 builds: raw bytes (a), text (b), byte segments (c)
// and error correction level (d), as zxing core's DecoderResult holds them.
package com.google.zxing.b;

import java.util.List;

public final class e {
    public final byte[] a;
    public final String b;
    public final List c;
    public final String d;

    public e(byte[] rawBytes, String text, List byteSegments, String ecLevel) {
        a = rawBytes;
        b = text;
        c = byteSegments;
        d = ecLevel;
    }
}
