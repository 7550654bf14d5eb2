// Stand-in for the obfuscated zxing bit matrix (an image or a symbol's modules), over zxing core's
// BitMatrix.
package com.google.zxing.b;

import com.google.zxing.common.BitMatrix;

public final class b_2 {
    public final BitMatrix core;
    /** The width; a symbol's matrix is square, so also its side. */
    public final int b;

    public b_2(BitMatrix core) {
        this.core = core;
        b = core.getWidth();
    }

    /** Whether the pixel or module at column x, row y is black. */
    public final boolean a(int x, int y) {
        return core.get(x, y);
    }
}
