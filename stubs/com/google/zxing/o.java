// Stand-in for the obfuscated zxing reader interface that b_2 implements; zxing core's Reader would
// also need a decode(BinaryBitmap) without hints, which b_2 has not.
package com.google.zxing;

import java.util.Map;

public interface o {
    /** Reads the symbol in the image; hints is keyed by DecodeHintType and may be null. */
    Result a(BinaryBitmap image, Map hints) throws FormatException, NotFoundException;

    /** Forgets any state kept between reads. */
    void a();
}
