// Stand-in for the obfuscated zxing result b_2 returns, holding a zxing core Result.
package com.google.zxing;

public final class q {
    public final Result core;

    public q(String text, byte[] rawBytes, s[] points, a_2 format) {
        core = new Result(text, rawBytes, points, BarcodeFormat.valueOf(format.name()));
    }

    public final void a(r type, Object value) {
        core.putMetadata(ResultMetadataType.valueOf(type.name()), value);
    }
}
