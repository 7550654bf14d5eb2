// Stand-in for the obfuscated zxing result point callback, passed as the NEED_RESULT_POINT_CALLBACK hint.
package com.google.zxing;

public interface t {
    void a(s point);
}
