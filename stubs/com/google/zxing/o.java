// Stand-in for the obfuscated zxing reader interface that b_2 implements.
package com.google.zxing;

import java.util.Map;

public interface o {
    /** Reads the symbol in the image; hints is keyed by e_2 and may be null. */
    q a(BinaryBitmap image, Map hints) throws FormatException, NotFoundException;

    /** Forgets any state kept between reads. */
    void a();
}
