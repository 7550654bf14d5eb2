// Stand-in for the obfuscated zxing Aztec detector result: whether the symbol is compact (a), its data
// word count (b), layer count (c), sampled modules (d) and corner points (e).
package com.google.zxing.a;

import com.google.zxing.s;

public final class a_2 {
    public final boolean a;
    public final int b;
    public final int c;
    public final com.google.zxing.common.BitMatrix d;
    public final s[] e;

    public a_2(com.google.zxing.common.BitMatrix bits, s[] points, boolean compact, int dataWords, int layers) {
        d = bits;
        e = points;
        a = compact;
        b = dataWords;
        c = layers;
    }
}
