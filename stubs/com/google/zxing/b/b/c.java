// Stand-in for the obfuscated zxing Reed-Solomon decoder, over zxing core's ReedSolomonDecoder.
package com.google.zxing.b.b;

import com.google.zxing.common.reedsolomon.ReedSolomonDecoder;
import com.google.zxing.common.reedsolomon.ReedSolomonException;

public final class c {
    private final ReedSolomonDecoder core;

    public c(a field) {
        core = new ReedSolomonDecoder(field.core);
    }

    /** Corrects the words in place, the last twoS of them being check words; e when too damaged. */
    public final void a(int[] received, int twoS) throws e {
        try {
            core.decode(received, twoS);
        } catch (ReedSolomonException ex) {
            throw new e(ex.getMessage());
        }
    }
}
