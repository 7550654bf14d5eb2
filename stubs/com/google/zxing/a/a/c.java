// Stand-in for the obfuscated zxing Aztec decoder's tables, by the letter a control token names them
// with: upper (U), lower (L), mixed (M), digit (D, 4-bit codes), punctuation (P), binary (B, bytes).
package com.google.zxing.a.a;

public final class c {
    public static final int a = 0;
    public static final int b = 1;
    public static final int c = 2;
    public static final int d = 3;
    public static final int e = 4;
    public static final int f = 5;
}
