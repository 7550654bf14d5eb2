// Stand-in for the obfuscated zxing result point (a point in the image), a zxing core ResultPoint
// whose coordinates b_2 reads as the fields a_3 (x) and b (y).
package com.google.zxing;

public final class s extends ResultPoint {
    public final float a_3;
    public final float b;

    public s(float x, float y) {
        super(x, y);
        a_3 = x;
        b = y;
    }
}
