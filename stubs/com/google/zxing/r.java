// Stand-in for the obfuscated zxing result metadata keys b_2 sets; named as zxing core's
// ResultMetadataType, which q stores them under.
package com.google.zxing;

public enum r {
    BYTE_SEGMENTS,
    ERROR_CORRECTION_LEVEL
}
