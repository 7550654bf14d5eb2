// Stand-in for the obfuscated zxing binary bitmap that b_2 reads, over zxing core's BinaryBitmap.
package com.google.zxing;

import com.google.zxing.b.b_2;

public final class c_2 {
    private final BinaryBitmap core;

    public c_2(BinaryBitmap core) {
        this.core = core;
    }

    /** The image as black (true) and white pixels. */
    public final b_2 a() throws NotFoundException {
        return new b_2(core.getBlackMatrix());
    }
}
