// Stand-in for the obfuscated zxing decode hint keys; b_2 looks up only the result point callback (a t).
package com.google.zxing;

public enum e_2 {
    NEED_RESULT_POINT_CALLBACK
}
