// Stand-in for the obfuscated zxing Galois field, over zxing core's GenericGF; d is the field of an
// Aztec symbol's parameter words.
package com.google.zxing.b.b;

import com.google.zxing.common.reedsolomon.GenericGF;

public final class a {
    public static final a d = new a(GenericGF.AZTEC_PARAM);

    public final GenericGF core;

    public a(GenericGF core) {
        this.core = core;
    }
}
